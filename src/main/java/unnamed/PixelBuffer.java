/*
 * Holds one 240 by 10 pixel strip and paints it 32 times, 10 pixels apart with alpha on, so one
 * fill colours a 240 by 320 area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PixelBuffer {
    private int[] pixels = new int[2400];

    public PixelBuffer() {
    }

    public PixelBuffer(int fillColor) {
        this.fill(fillColor);
    }

    public final void fill(int color) {
        for(int i = this.pixels.length; i > 0; this.pixels[i] = color) {
            --i;
        }

    }

    public final void draw(Graphics g) {
        if (this.pixels != null) {
            for(int row = 0; row < 32; ++row) {
                g.drawRGB(this.pixels, 0, 240, 0, row * 10, 240, 10, true);
            }
        }

    }
}
