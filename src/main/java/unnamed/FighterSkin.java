/*
 * Draws a fighter from a pose sheet that leans with the host unit's horizontal velocity. Beneath
 * it sits either a frame of a small sheet or a stepped fire effect, chosen by the controller's
 * phase timer. hostUnit must be set before paintFrame draws anything. It also serves as the image
 * loader for the fire effect, supplying one whole image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FighterSkin extends Renderable implements ImageLoader {
    private final FrameImages skinSheet;
    private final Image shadowImage;
    public final FrameSheet healthBar;
    private Vector2 fireEffect;
    public PlayerUnit hostUnit;
    private BossController controller;
    private int skinMode = 0;   // 0=classic, 1=new

    // per-skin offsets passed to Renderable; skins above 4 use entry 3
    private static final int[][] spriteOffsets = {
        {-10, -15, 4, 4},
        {-11, -18, 4, 4},
        {-11, -16, 4, 4},
        {-11, -18, 4, 4},
        {-19, -13, 4, 4}
    };

    // frame regions {x, y, w, h} in 420.png
    private int[][] spriteBoxes = {
        {0, 71, 21, 10}, {21, 71, 21, 10}, {21, 44, 21, 20}, {0, 44, 21, 20}, {0, 0, 21, 44},
        {21, 0, 21, 44}, {42, 0, 21, 56}, {63, 0, 21, 82}, {84, 0, 21, 82}, {105, 0, 21, 82}, {126, 0, 21, 82}
    };

    // 0 = center, -N = left leans, +N = right leans (max like skinSheet.getFrameCount())
    private byte poseIndex = 0;

    public FighterSkin(byte skinType, ImageCache cache, BossController controller) {
        super(spriteOffsets[skinType > 4 ? (byte)3 : skinType][0],
              spriteOffsets[skinType > 4 ? (byte)3 : skinType][1],
              spriteOffsets[skinType > 4 ? (byte)3 : skinType][2],
              spriteOffsets[skinType > 4 ? (byte)3 : skinType][3]);

        this.controller = controller;

        // new skins (5+) use their own sprite sheets
        if (skinType > 4) {
            // skinType 5 gives "new10.png"; below, skinType 2 gives "402.png".
            skinSheet = new FrameImages(cache.getImage("new" + (skinType + 5) + ".png"), 3, 3);
            skinMode = 1;
        } else {
            skinMode = 0;
            skinSheet = new FrameImages(cache.getImage((skinType + 400) + ".png"), 3, 3);
        }

        // skinMode is assigned before this load, so loadFrames already sees the right mode if
        // loading calls back into it. A load exception is swallowed here.
        try {
            fireEffect = new Vector2(TouchButton.loadLevel("/img/fire.anu", this), 0, 0);
        } catch (Exception e) { }

        fireEffect.init();
        fireEffect.setFrame(0);
        fireEffect.loopLimit = 0;

        shadowImage = cache.getImage("413.png");
        healthBar = new FrameSheet(cache.getImage("420.png"), spriteBoxes);
    }

    public final int getFrameCount() {
        return 1;
    }

    public final void paintFrame(Graphics g, int frame, int x, int y) {
        if (hostUnit == null) {
            System.out.println("[FighterSkin.drawFrame()] Host Unit is Null!!");
            return;
        }

        // While the phase timer is below healthBar's frame count it picks that frame; from then on
        // the fire effect is stepped and drawn instead.
        if (controller.phaseTimer < (short)healthBar.frames.length) {
            healthBar.drawFrameAt(g, controller.phaseTimer, x, y - top, Graphics.TOP | Graphics.HCENTER);
        } else {
            // draw engine fire effect
            if (skinMode == 0) {
                // The effect sits 10 pixels below y and 1 pixel right of x for the classic sheets,
                // 5 for the new ones.
                fireEffect.x = x + 1;
                fireEffect.y = y + 10;
            } else {
                fireEffect.x = x + 5;
                fireEffect.y = y + 10;
            }
            fireEffect.step();
            fireEffect.paint(g);
        }

        // The pose moves one step per paint toward the side of horizontal movement, limited to
        // ±(frame count - 1); a sheet reporting 3 frames gives poses -2 to 2. When horizontal
        // speed is zero, or vertical speed is larger, MathUtil.approach moves it from its current
        // value instead.
        if (Math.abs(hostUnit.velX) >= Math.abs(hostUnit.velY)) {
            if (hostUnit.velX < 0) {
                if (poseIndex > -(skinSheet.getFrameCount() - 1)) {
                    poseIndex--;
                }
            } else if (hostUnit.velX > 0) {
                if (poseIndex < skinSheet.getFrameCount() - 1) {
                    poseIndex++;
                }
            } else if (poseIndex != 0) {
                poseIndex = (byte) MathUtil.approach(poseIndex, -1);
            }
        } else if (poseIndex != 0) {
            poseIndex = (byte) MathUtil.approach(poseIndex, -1);
        }

        if (poseIndex == 0) {
            skinSheet.drawFrame(g, 0, x + left, y + top);
        } else if (poseIndex > 0) {
            skinSheet.drawFrame(g, poseIndex, x + left, y + top);
        } else {
            // negative = mirror frame
            skinSheet.drawFrameFlipped(g, -poseIndex, x + left, y + top, Graphics.TOP | Graphics.LEFT, 2);
        }
        System.out.println("12345678");
    }

    public final void paintAt(Graphics g, int x, int y) {
        // The shadow is centered 10 pixels right of and below the point.
        g.drawImage(shadowImage, x + 10, y + 10, Graphics.HCENTER | Graphics.VCENTER);
    }

    @Override
    public final Image[] loadFrames(String filename, int frameCount) {
        // Both arguments are ignored; the image depends only on skinMode.
        String imgFile = "/img/420.png";
        if (skinMode == 1) {
            imgFile = "/img/421.png";
        }
        return new Image[] {ImageCache.loadImage(imgFile)};
    }
}
