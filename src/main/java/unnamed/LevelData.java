package unnamed;

import java.util.Vector;

// A parsed .anu animation: written by TouchButton.loadLevel, played by Animation.
public final class LevelData {
    public short[] frameRange;    // first and last frame of each sequence
    public short[] frameTable;    // 4 per frame: part, duration, dx, dy
    public short[] entryRanges;   // 2 per part: first and last index into commands
    public short[] commands;      // 4 per command: index, x, y, kind
    public short[] regionRects;   // 4 per image region: x, y, w, h
    public short[] groupStarts;   // first region of each image group
    public Vector imageSets = new Vector();   // Image[] per image group
    public int[] arcRects;        // 5 per arc: w, h, start, arc, colour
    public int[] lines;           // 3 per line: x2, y2, colour
    public int[] rects;           // 3 per rectangle: w, h, colour
    public int[] roundRects;      // 5 per round rectangle: w, h, arcW, arcH, colour
}
