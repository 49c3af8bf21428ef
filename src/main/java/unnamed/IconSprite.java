/*
 * Draws either a one-frame animation or a single fixed image. paintFrame draws frame 0 of the
 * FrameImages, top-left aligned and offset by the inherited left and top; paintAt draws the Image
 * centred on the point. Each method draws only when its own source is non-null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Emitter that draws an animation frame or a fixed image.
 */
public final class IconSprite extends Renderable {
    private FrameImages frames;
    private Image icon;

    /** Animation-based icon */
    public IconSprite(FrameImages anim, int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
        super(boundsX, boundsY, boundsWidth, boundsHeight);
        this.frames = anim;
        this.icon = null;
    }

    /** Static image icon */
    public IconSprite(FrameImages anim, Image img) {
        // This variant always uses a fixed 4×4 bound at offset (-19, -13).
        super(-19, -13, 4, 4);
        this.frames = anim;
        this.icon = img;
    }

    public final int getFrameCount() {
        return 1;
    }

    @Override
    public final void paintFrame(Graphics g, int frame, int x, int y) {
        if (frames != null) {
            // The frame argument is not used; frame 0 is always drawn, matching the count of 1.
            frames.drawFrameAt(g, 0, x + left, y + top, Graphics.TOP | Graphics.LEFT);
        }
    }

    @Override
    public final void paintAt(Graphics g, int x, int y) {
        if (icon != null) {
            g.drawImage(icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
