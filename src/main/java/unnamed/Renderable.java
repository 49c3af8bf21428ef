/*
 * Base for drawable objects: holds a fixed bounding box and declares frame drawing and plain
 * drawing at a point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable {
    public final short left, top, right, bottom; // bounding box
    public Renderable(int left, int top, int right, int bottom) {
        // Each bound is narrowed to short, so values outside short range wrap.
        this.left = (short)left; this.top = (short)top; this.right = (short)right; this.bottom = (short)bottom;
    }
    public abstract int getFrameCount();
    public abstract void paintFrame(Graphics g, int frame, int cx, int cy); // render specific frame
    public abstract void paintAt(Graphics g, int cx, int cy);                // render at pos
}
