package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image cut into equal frames.
// FrameImages(image, frameCount, framesPerRow): frames run left to right, row by row;
// (img, n, n) is a horizontal strip, (img, n, 1) a vertical one.
// The static text helpers draw labels and numbers with the Graphics font.
public class FrameImages {
    protected Image image;
    private short frameCount;
    private short frameWidth;
    private short frameHeight;
    private short framesPerRow;

    public FrameImages(String path, int frameCount) {
        this(ImageCache.loadImage(path), frameCount, frameCount);
    }

    public FrameImages(Image image, int frameCount, int framesPerRow) {
        this.image = image;
        this.frameCount = (short) frameCount;
        this.framesPerRow = (short) framesPerRow;
        this.frameWidth = (short) (image.getWidth() / framesPerRow);
        this.frameHeight = (short) (image.getHeight() / ((frameCount + framesPerRow - 1) / framesPerRow));
    }

    public Image getImage() {
        return image;
    }

    public short getFrameCount() {
        return frameCount;
    }

    public short getFrameWidth() {
        return frameWidth;
    }

    public short getFrameHeight() {
        return frameHeight;
    }

    public void drawFrameFlipped(Graphics g, int index, int x, int y, int anchor, int transform) {
        index %= frameCount;
        g.drawRegion(image, index % framesPerRow * frameWidth, index / framesPerRow * frameHeight,
                frameWidth, frameHeight, transform, x, y, anchor);
    }

    public void drawFrameAt(Graphics g, int index, int x, int y, int anchor) {
        drawFrameFlipped(g, index, x, y, anchor, 0);
    }

    public void drawFrame(Graphics g, int index, int x, int y) {
        drawFrameFlipped(g, index, x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    // the glyph of a character is the character itself
    public static int[] toGlyphIndices(String text) {
        int[] glyphs = new int[text.length()];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = text.charAt(i);
        }
        return glyphs;
    }

    // style picked a bitmap font; with the Graphics font it is not used
    public static void drawGlyphs(Graphics g, int[] glyphs, int style, int x, int y, int anchor) {
        char[] chars = new char[glyphs.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) glyphs[i];
        }
        drawText(g, new String(chars), x, y, anchor);
    }

    public static void drawNumber(Graphics g, int number, int x, int y) {
        drawText(g, String.valueOf(number), x, y, Graphics.RIGHT | Graphics.VCENTER);
    }

    // white text; VCENTER centres the line on y
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        Font font = g.getFont();
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= font.getHeight() >> 1;
        }
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }
}
