/*
 * Draws SpriteNode frames shifted by the node's left and top offsets, applying one fixed transform
 * to every frame, and draws the overlay image centred on the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class OffsetSprite extends SpriteNode {
    
    /**
     * Given once at construction and used for all frames.
     */
    private final int transform;
    
    public OffsetSprite(FrameImages frames, Image overlay, int left, int top, int right, int bottom, int transform) {
        super(frames, overlay, left, top, right, bottom);
        this.transform = transform;
    }
    
    public final void paintFrame (Graphics g, int frameIndex, int x, int y) {
        frames.drawFrameFlipped(g, frameIndex, x + left, y + top, Graphics.TOP | Graphics.LEFT, transform);
    }
    
    public final void paintAt (Graphics g, int x, int y) {
        if (atlasOverlay != null) {
            g.drawImage(atlasOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
