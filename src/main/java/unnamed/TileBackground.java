/*
 * Fills rectangles by repeating a single-color 40x40 tile held in a static image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileBackground {
    private static final int TILE_SIZE = 40;
    /**
     * Shared by all instances: each constructor call replaces it, and one must run before
     * fillTiled.
     */
    private static Image tileImage;

    public TileBackground(int color) {
        int[] pixels = new int[TILE_SIZE * TILE_SIZE];
        int i = pixels.length;
        while (i > 0) {
            i--;
            pixels[i] = color;
        }
        // processAlpha is true, so the color's top byte is used as alpha.
        tileImage = Image.createRGBImage(pixels, TILE_SIZE, TILE_SIZE, true);
    }

    public static void fillTiled(Graphics g, int x, int y, int width, int height) {
        // The clip stays set to this rectangle after return and cuts the last column and row. For
        // example, width 100 draws tiles at x, x+40 and x+80, and the third shows only 20 pixels.
        g.setClip(x, y, width, height);
        int rightEdge = x + width;
        int bottomEdge = y + height;
        for (; x < rightEdge; x += TILE_SIZE) {
            for (int tileY = y; tileY < bottomEdge; tileY += TILE_SIZE) {
                g.drawImage(tileImage, x, tileY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
