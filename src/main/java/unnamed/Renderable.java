package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable {
    public final short left, top, right, bottom; // bounding box
    public Renderable(int l, int t, int r, int b) {
        left = (short)l; top = (short)t; right = (short)r; bottom = (short)b;
    }
    public abstract int getFrameCount();
    public abstract void paintFrame(Graphics g, int frame, int cx, int cy); // render specific frame
    public abstract void paintAt(Graphics g, int cx, int cy);                // render at pos
}
