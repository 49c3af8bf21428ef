/*
 * Maps touch input onto key events. A TouchButton holds a screen rectangle: a press inside it
 * calls the canvas's keyPressed with the button's key code, and every release calls keyReleased.
 * Buttons are built either from an image and position or from nine preset kinds laid out for a 240
 * by 320 screen, and paint chooses how to draw by kind. The class also hosts loadLevel, which
 * reads a binary level resource section by section into a LevelData, fetching one set of frames
 * per rectangle group through an ImageLoader.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

/**
 *
 * 触屏button。按下和释放时分别转发对应的按键事件（见Canvas.keyPressed / Canvas.keyReleased）
 */
public class TouchButton implements PointerListener {
    
    public FrameImages image;
    
    /**
     * Hit rectangle as {x, y, width, height}, read by MathUtil.contains; the image constructor
     * takes width and height from one frame.
     */
    public int[] bounds;
    
    /**
     * frame is passed as the last argument of drawFrameFlipped for kinds 1 to 5, the slot
     * OffsetSprite fills with a transform. keyCode is the value forwarded to the canvas.
     */
    private int frame, keyCode;
    /**
     * 0 for buttons built from an image and 1 to 9 for the presets; it selects the paint branch.
     */
    private byte kind;

    public TouchButton(FrameImages image, int x, int y, int keyCode) {
        this.image = image;
        this.keyCode = keyCode;

        kind = 0;
        bounds = new int[4];
        // With a null image the size stays 0 by 0.
        if (image != null) {
            bounds[2] = image.getFrameWidth();
            bounds[3] = image.getFrameHeight();
        }
        bounds[0] = x;
        bounds[1] = y;
        frame = 0;
    }

    /**
     * Kinds outside 1 to 9 leave image null, bounds all zero and keyCode 0.
     */
    public TouchButton(byte mode) {
        kind = mode;
        bounds = new int[4];

        switch (mode) {
            case 1: // right soft key
                image = new FrameImages("/img/678.png", 1);
                
                // Aligned to the bottom-right corner: x = 240 - frame width, y = 320 - frame
                // height.
                bounds[0] = 240 - image.getFrameWidth();
                bounds[1] = 320 - image.getFrameHeight() - 0;
                bounds[2] = image.getFrameWidth();
                bounds[3] = image.getFrameHeight();
                
                frame = 0;
                keyCode = -7;
                break;
                
            case 2: // up
                image = new FrameImages("/img/698.png", 1);
                
                // Places the up arrow at 114, 264. The four arrows share one image and differ only
                // in bounds, frame and key code.
                bounds[0] = 38 * 3;
                bounds[1] = 88 * 3;
                bounds[2] = 13;
                bounds[3] = 13;
                
                frame = 0;
                keyCode = -1;
                break;
            case 3: // down
                image = new FrameImages("/img/698.png", 1);
                
                bounds[0] = 38 * 3;
                bounds[1] = 304;
                bounds[2] = 13;
                bounds[3] = 13;
                
                frame = 1;
                keyCode = -2;
                break;
            
            case 4: // left
                image = new FrameImages("/img/698.png", 1);
                
                bounds[0] = 14;
                bounds[1] = 154;
                bounds[2] = 13;
                bounds[3] = 13;
                
                frame = 6;
                keyCode = -3;
                
                break;
            
            case 5: // right
                image = new FrameImages("/img/698.png", 1);
                
                bounds[0] = 214;
                bounds[1] = 154;
                bounds[2] = 13;
                bounds[3] = 13;
                
                frame = 5;
                keyCode = -4;
                break;
            
            // Kinds 6 to 9 have no image and paint nothing. Kind 6 covers the whole 240 by 320
            // area, so it takes any press that reaches it.
            case 6: // whole screen, left soft key
                image = null;
                
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = 240;
                bounds[3] = 320;
                keyCode = -6;
                break;
            
            case 7: // 0
                image = null;
                
                bounds[0] = 79;
                bounds[1] = 298;
                bounds[2] = 22;
                bounds[3] = 22;
                keyCode = Canvas.KEY_NUM0;
                break;

            case 8: // 5
                image = null;
                
                // 46 * 3 + 1 = 139, giving x 79, 109 and 139 for the 0, * and 5 keys, 30 apart.
                bounds[0] = 46 * 3 + 1;
                bounds[1] = 298;
                bounds[2] = 22;
                bounds[3] = 22;
                keyCode = Canvas.KEY_NUM5;
                break;
                
            case 9: // *
                image = null;
                
                bounds[0] = 109;
                bounds[1] = 298;
                bounds[2] = 22;
                bounds[3] = 22;
                keyCode = Canvas.KEY_STAR;
                break;
        }
    }
    
    public void paint(Graphics g, int tick) {
        switch (kind) {
            case 1:
                // Kind 1 animates through its frames by tick, e.g. tick 7 on a 3-frame image draws
                // frame 1.
                image.drawFrameFlipped(g, tick % image.getFrameCount(), bounds[0], bounds[1], Graphics.TOP | Graphics.LEFT, frame);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                // Arrows draw frame 0 centred in their bounds: for up, 114 + (13 >> 1) = 120 and
                // 264 + 6 = 270.
                image.drawFrameFlipped(g, 0, bounds[0] + (bounds[2] >> 1), bounds[1] + (bounds[3] >> 1), Graphics.HCENTER | Graphics.VCENTER, frame);
                break;
                
            case 6:
                break;
                
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            default:
                // Image-built buttons cycle frames by tick from their top-left corner; this needs
                // a non-null image.
                image.drawFrame(g, tick % image.getFrameCount(), bounds[0], bounds[1]);
                break;
        }
    }

    /**
     * A drag is never consumed.
     */
    public final boolean pointerMoved (int x, int y) {
        return false;
    }
    
    public final boolean pointerPressed(int x, int y) {
        // Returns true only for a hit, so the caller can tell whether this button took the press.
        if (MathUtil.contains(x, y, bounds)) {
            triggerPress();
            return true;
        }

        return false;
    }
    
    public final boolean pointerReleased(int x, int y) {
        // The release is sent before the hit test, so lifting anywhere releases this key even if
        // the finger left the button; only the return value depends on the position.
        GameMIDlet.canvas.keyReleased(keyCode);
        if (MathUtil.contains(x, y, bounds)) {
            return true;
        }

        return false;
    }
    
    /**
     * Sends only the press; the matching release comes from pointerReleased or from whoever calls
     * this directly.
     */
    public void triggerPress () {
        GameMIDlet.canvas.keyPressed(keyCode);
    }
    
    /**
     * Leaves image and bounds null and kind 0.
     */
    public TouchButton() {
        
    }

    /**
     * Reads a level in one pass; the sections must appear in the order below, each led by its own
     * count. Any read error, a truncated file included, is rethrown unchanged through sneakyThrow,
     * even when it is checked. loader.loadFrames is called once per rectangle group, in group
     * order.
     */
    public static LevelData loadLevel(String path, ImageLoader loader) {
        try {
            if (loader == null) {
                throw new IllegalArgumentException("Image Loader cannot be null");
            }
            LevelData data = new LevelData();
            
            short[] pairData;
            short[] spriteData;
            short[] partRanges;
            short[] partData;
            short[] rectData;
            short[] groupData;
            int[] componentData;
            int[] anchorData;
            int[] offsetData;
            int[] eventData;
            short[] skippedPairs;

            // Open the file as a resource stream
            DataInputStream inputStream = new DataInputStream(new String().getClass().getResourceAsStream(path));

            try {
                // Skip header
                inputStream.readShort();

                // Skip map name
                inputStream.readUTF();

                // Read pairData array
                byte pairDataLength = inputStream.readByte();
                // Two shorts per entry; the count is a signed byte, so there are at most 127
                // pairs.
                pairData = new short[pairDataLength << 1];
                for (int i = 0; i < pairDataLength; i++) {
                    pairData[i << 1] = inputStream.readShort();
                    pairData[(i << 1) + 1] = inputStream.readShort();
                }

                // Read spriteData array
                short spriteDataLength = inputStream.readShort();
                // Four slots per entry: a short, a byte widened to short, then two shorts.
                spriteData = new short[spriteDataLength << 2];
                for (int i = 0; i < spriteDataLength; i++) {
                    spriteData[i << 2] = inputStream.readShort();
                    spriteData[(i << 2) + 1] = (short) inputStream.readByte();
                    spriteData[(i << 2) + 2] = inputStream.readShort();
                    spriteData[(i << 2) + 3] = inputStream.readShort();
                }

                // Read partRanges and partData arrays
                short totalPartData = inputStream.readShort();
                short partCount = inputStream.readShort();
                // totalPartData counts shorts, four per sub-entry, not entries.
                partData = new short[totalPartData];
                partRanges = new short[partCount << 1];
                short partIndex = 0;
                for (int i = 0; i < partCount; i++) {
                    // partRanges keeps each part's first and last index into partData, both
                    // inclusive. E.g. a first part of 2 sub-entries spans 0 to 7, and an empty
                    // part gets last = first - 1.
                    partRanges[i << 1] = partIndex;
                    short subDataLength = inputStream.readShort();
                    for (int j = 0; j < subDataLength; j++) {
                        partData[partIndex++] = inputStream.readShort();
                        partData[partIndex++] = inputStream.readShort();
                        partData[partIndex++] = inputStream.readShort();
                        partData[partIndex++] = (short) inputStream.readByte();
                    }
                    partRanges[(i << 1) + 1] = (short) (partIndex - 1);
                }

                // Read rectData and groupData arrays
                short rectCount = inputStream.readShort();
                // groupCount is also a signed byte.
                byte groupCount = inputStream.readByte();
                rectData = new short[rectCount << 2];
                groupData = new short[groupCount];
                short rectIndex = 0;
                short groupIndex = 0;
                for (int i = 0; i < groupCount; i++) {
                    // groupData holds the starting rectangle number, not a short offset. E.g.
                    // groups of 3 and 2 rectangles give {0, 3}, and the second group's shorts
                    // start at 3 * 4 = 12.
                    groupData[i] = groupIndex;
                    short subGroupSize = inputStream.readShort();
                    for (int j = 0; j < subGroupSize; j++) {
                        rectData[rectIndex++] = inputStream.readShort();
                        rectData[rectIndex++] = inputStream.readShort();
                        rectData[rectIndex++] = inputStream.readShort();
                        rectData[rectIndex++] = inputStream.readShort();
                    }
                    groupIndex += subGroupSize;
                    // Frames are appended to imageSets in group order, so group i's frames are
                    // element i.
                    data.imageSets.addElement(loader.loadFrames(path, i));
                }

                // Read componentData array
                short componentDataLength = inputStream.readShort();
                // Five ints per entry: four shorts widened to int, then a full int. Anchor and
                // offset entries below use two shorts and an int.
                componentData = new int[componentDataLength * 5];
                for (int i = 0; i < componentDataLength; i++) {
                    componentData[i * 5] = inputStream.readShort();
                    componentData[i * 5 + 1] = inputStream.readShort();
                    componentData[i * 5 + 2] = inputStream.readShort();
                    componentData[i * 5 + 3] = inputStream.readShort();
                    componentData[i * 5 + 4] = inputStream.readInt();
                }

                // Read anchorData array
                short anchorDataLength = inputStream.readShort();
                anchorData = new int[anchorDataLength * 3];
                for (int i = 0; i < anchorDataLength; i++) {
                    anchorData[i * 3] = inputStream.readShort();
                    anchorData[i * 3 + 1] = inputStream.readShort();
                    anchorData[i * 3 + 2] = inputStream.readInt();
                }

                // Read offsetData array
                short offsetDataLength = inputStream.readShort();
                offsetData = new int[offsetDataLength * 3];
                for (int i = 0; i < offsetDataLength; i++) {
                    offsetData[i * 3] = inputStream.readShort();
                    offsetData[i * 3 + 1] = inputStream.readShort();
                    offsetData[i * 3 + 2] = inputStream.readInt();
                }

                // Read eventData array
                short eventDataLength = inputStream.readShort();
                eventData = new int[eventDataLength * 5];
                for (int i = 0; i < eventDataLength; i++) {
                    eventData[i * 5] = inputStream.readShort();
                    eventData[i * 5 + 1] = inputStream.readShort();
                    eventData[i * 5 + 2] = inputStream.readShort();
                    eventData[i * 5 + 3] = inputStream.readShort();
                    eventData[i * 5 + 4] = inputStream.readInt();
                }

                // Read trailing pairs; they are not stored
                short skippedPairsLength = inputStream.readShort();
                skippedPairs = new short[skippedPairsLength << 1];
                for (int i = 0; i < skippedPairsLength; i++) {
                    skippedPairs[i << 1] = inputStream.readShort();
                    skippedPairs[(i << 1) + 1] = inputStream.readShort();
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // The stream is closed whether the reads succeed or throw.
                inputStream.close();
            }

            // LevelData fields are set only after every section has been read, so nothing is
            // returned from a partial read.
            data.frameRange = pairData;
            data.frameTable = spriteData;
            data.entryRanges = partRanges;
            data.commands = partData;
            data.regionRects = rectData;
            data.arcRects = componentData;
            data.lines = anchorData;
            data.rects = offsetData;
            data.roundRects = eventData;
            data.groupStarts = groupData;
            
            return data;
        } catch (Throwable thrown) {
            // Writing throw before the call tells the compiler no value is needed here;
            // sneakyThrow itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is converted or checked and the
        // original throwable propagates with its own type.
        throw (T) thrown;
    }
    
}
