package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class OffsetSprite extends SpriteNode {
    
    private final int variant;
    
    public OffsetSprite(FrameImages scene, Image image, int x1, int y1, int x2, int y2, int i) {
        super(scene, image, x1, y1, x2, y2);
        this.variant = i;
    }
    
    public final void paintFrame (Graphics g, int frameIndex, int x, int y) {
        frames.drawFrameFlipped(g, frameIndex, x + left, y + top, 20, variant);
    }
    
    public final void paintAt (Graphics g, int x, int y) {
        if (atlasOverlay != null) {
            g.drawImage(atlasOverlay, x, y, 3);
        }
    }
}
