/*
 * Plays a frame-based animation described by a LevelData. step counts ticks on the current frame,
 * advances when the frame's duration is reached and reports the new frame's position through
 * setPosition. paint walks the current frame's drawing commands and turns each into one Graphics
 * call. init must run before step or paint, because it computes frameTotal and loads frame 0.
 * Subclasses supply the offset added to every drawn coordinate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Animation {

    private LevelData data;

    /**
     * Entry index read from slot 0 of the current frame's record; paint uses it to find that
     * frame's commands.
     */
    private int frameStart;
    private int frameTick;
    public int frameIndex;
    public int frameTotal;
    /**
     * Frame index to restart from after the last frame. A negative value makes step hold on the
     * last frame; the default 0 loops back to the first frame.
     */
    public int loopLimit;

    public Animation(LevelData data) {
        this.data = data;
    }

    public final void init() {
        // frameRange holds the first and last frame numbers inclusively, so a range {4, 9} gives
        // six frames.
        frameTotal = data.frameRange[1] - data.frameRange[0] + 1;
        setFrame(0);
    }

    public final void setFrame(int frame) {
        frameIndex = frame;
        frameTick = 0;
        // Each frame record in frameTable is four ints: entry index, duration, x and y. idx << 2
        // is where the record starts.
        int idx = data.frameRange[0] + frame;
        frameStart = data.frameTable[idx << 2];
    }

    public final void step() {
        int idx = data.frameRange[0] + frameIndex;

        // The frame stays while the tick is below its duration. For example, with duration 2, a
        // frame just advanced to (tick 1) stays for one step and advances on the next.
        if (frameTick < data.frameTable[(idx << 2) + 1]) {
            frameTick++;
            return;
        }
      //not loop
        if (frameIndex >= frameTotal - 1) {
            if (loopLimit < 0) return;
            // frameIndex is set one below loopLimit so that the setFrame call below lands on
            // loopLimit; loopLimit 0 gives -1, then frame 0.
            frameIndex = loopLimit - 1;
        }
        //go to next frame
        setFrame(frameIndex + 1);
        int endPos = data.frameRange[0] + frameIndex;
        setPosition(
            data.frameTable[(endPos << 2) + 2],
            data.frameTable[(endPos << 2) + 3]
        );
        // setFrame reset the tick to 0, so this step already counts toward the new frame; only the
        // frame loaded by init starts its first step at tick 0.
        frameTick++;
    }

    public final void paint(Graphics g) {
        // entryRanges stores two shorts per entry: the start and end offsets of its commands. Each
        // command is four shorts: index, x, y and kind.
        int i = data.entryRanges[frameStart << 1];
        short end = data.entryRanges[(frameStart << 1) + 1];

        while (i < end) {
            short index = data.commands[i++];
            short x = data.commands[i++];
            short y = data.commands[i++];

            byte kind = (byte) data.commands[i++];
            // An even kind draws an image region. Odd kinds choose a primitive: 1/3 arc, 5 line,
            // 7/9 rectangle, 11/13 rounded rectangle, where the higher kind of each pair is
            // filled. Any other odd kind is skipped.
            if ((kind & 1) == 0) {
                // image region: upper bits pick the image set, bits 1-2 the flip mode
                byte imageSet = (byte) ((kind & 0xF8) >> 3);
                byte flipCode = (byte) ((byte) (kind & 7) >> 1);
                // regionRects holds four shorts per region: source x, y, width and height. For
                // example, kind 0x1A gives image set 3 and flip mode 1; only the set's first image
                // is drawn from.
                int rect = index << 2;
                short dx = data.regionRects[rect++];
                short dy = data.regionRects[rect++];
                short dw = data.regionRects[rect++];
                short dh = data.regionRects[rect];
                Image[] images = (Image[]) data.imageSets.elementAt(imageSet);
                int x1 = x + getOffsetX();
                int y1 = y + getOffsetY();
                int transform = 0;
                // The modes map to the Sprite transforms TRANS_NONE (0), TRANS_MIRROR (2),
                // TRANS_MIRROR_ROT180 (1, a vertical flip) and TRANS_ROT180 (3).
                switch (flipCode) {
                    case 0:
                        transform = 0;
                        break;
                    case 1:     // mode 1: X flip (left-right)
                        transform = 2;
                        break;
                    case 2:     // mode 2: Y flip (up-down)
                        transform = 1;
                        break;
                    case 3:     // mode 3: X+Y flip (rotate 180°)
                        transform = 3;
                        break;
                    default:
                        break;
                }
                g.drawRegion(images[0], dx, dy, dw, dh, transform, x1, y1, Graphics.TOP | Graphics.LEFT);
            } else if (kind != (byte) 1 && kind != (byte) 3) {
                if (kind != (byte) 5) {
                    if (kind != (byte) 7 && kind != (byte) 9) {
                        if (kind != (byte) 11 && kind != (byte) 13) {
                            continue;
                        }
                        // roundRects holds five ints per entry: width, height, arc width, arc
                        // height and color.
                        int base = index * 5;
                        int rw = data.roundRects[base];

                        int rh = data.roundRects[base + 1];
                        int arc1 = data.roundRects[base + 2];

                        int arc2 = data.roundRects[base + 3];
                        int color = data.roundRects[base + 4];
                        int fill = kind == 13 ? 1 : 0;
                        int rx = x + getOffsetX();
                        int ry = y + getOffsetY();
                        g.setColor(color);
                        if (fill != 0) {
                            g.fillRoundRect(rx, ry, rw, rh, arc1, arc2);
                        } else {
                            g.drawRoundRect(rx, ry, rw, rh, arc1, arc2);
                        }
                    } else {
                        // rects holds three ints per entry: width, height and color.
                        int base = index * 3;
                        int rw = data.rects[base];

                        int rh = data.rects[base + 1];

                        int color = data.rects[base + 2];
                        int fill = kind == 9 ? 1 : 0;
                        g.setColor(color);
                        int rx = x + getOffsetX();
                        int ry = y + getOffsetY();
                        if (fill != 0) {
                            g.fillRect(rx, ry, rw, rh);
                        } else {
                            g.drawRect(rx, ry, rw, rh);
                        }
                    }
                } else {
                    int base = index * 3;
                    // lines holds the end point and color. Both end points get the same offset, so
                    // the end point is in the command's coordinate space.
                    int x1 = data.lines[base];
                    int y1 = data.lines[base + 1];
                    int color = data.lines[base + 2];
                    int lx = x + getOffsetX();
                    x1 += getOffsetX();
                    int ly = y + getOffsetY();
                    y1 += getOffsetY();
                    g.setColor(color);
                    g.drawLine(lx, ly, x1, y1);
                }
            } else {
                // arcRects holds five ints per entry: width, height, start angle, arc angle and
                // color.
                int base = index * 5;
                int arcw = data.arcRects[base];
                int arch = data.arcRects[base + 1];
                int start = data.arcRects[base + 2];
                int arc = data.arcRects[base + 3];
                int color = data.arcRects[base + 4];
                int fill = kind == 3 ? 1 : 0;
                int arcx = x + getOffsetX();
                int arcy = y + getOffsetY();
                g.setColor(color);
                if (fill != 0) {
                    g.fillArc(arcx, arcy, arcw, arch, start, arc);
                } else {
                    g.drawArc(arcx, arcy, arcw, arch, start, arc);
                }
            }
        }
    }

    protected abstract int getOffsetX();
    protected abstract int getOffsetY();
    protected abstract void setPosition(int x, int y);
}
