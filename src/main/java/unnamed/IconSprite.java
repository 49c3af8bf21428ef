package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Emitter that draws an animation frame or a fixed image.
 */
public final class IconSprite extends Renderable {
    private FrameImages board;
    private Image icon;

    /** Animation-based icon */
    public IconSprite(FrameImages anim, int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
        super(boundsX, boundsY, boundsWidth, boundsHeight);
        this.board = anim;
        this.icon = null;
    }

    /** Static image icon */
    public IconSprite(FrameImages anim, Image img) {
        super(-19, -13, 4, 4);
        this.board = anim;
        this.icon = img;
    }

    public final int getZ() {
        return 1;
    }

    @Override
    public final void paintFrame(Graphics g, int unused, int x, int y) {
        if (board != null) {
            board.drawFrameAt(g, 0, x + left, y + top, 20);  // TOP | LEFT
        }
    }

    @Override
    public final void paintAt(Graphics g, int x, int y) {
        if (icon != null) {
            g.drawImage(icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
