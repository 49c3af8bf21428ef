package unnamed;

import javax.microedition.lcdui.Image;

// The scrolling background of a stage: /img/bg<stage>.png (240x330) cut into 10 px strips.
// BattleScreen draws the strips from scrollY - viewTop down; update() scrolls them by speed px.
public final class ScrollBackdrop {
    public Image[] tiles = new Image[33];
    public int scrollY;
    public int viewTop = 10;
    public int speed = 1;

    public ScrollBackdrop(byte stage) {
        Image image = ImageCache.loadImage("/img/bg" + stage + ".png");
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = Image.createImage(image, 0, i * 10, 240, 10, 0);
        }
    }

    public void update() {
        scrollY += speed;
        while (scrollY >= 10) {
            scrollY -= 10;
            Image last = tiles[tiles.length - 1];
            System.arraycopy(tiles, 0, tiles, 1, tiles.length - 1);
            tiles[0] = last;
        }
    }
}
