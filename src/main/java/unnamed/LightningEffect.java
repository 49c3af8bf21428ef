/*
 * Keeps a small table of entries, each holding a part index, a count and that part's stackSize as
 * capacity. allocate fills the table one unit at a time and reseeds seed on every change. The rest
 * are static MIDP drawing helpers for a 240 by 320 screen. drawLightning draws a jagged bolt as a
 * chain of short jittered pieces, each a white line between two blue ones, and the text helpers
 * draw black copies under a coloured one to form a shadow or an outline.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

public final class LightningEffect
{
    /**
     * Indexed by the part index given to allocate, which reads its stackSize.
     */
    public SpriteData[] parts;
    /**
     * Rows 0 to segmentCount - 1 are in use. The constructor makes 20 four-slot rows, but rows
     * written by allocate are three-slot arrays of index, count and capacity.
     */
    protected int[][] segments;
    int segmentCount;
    public int seed;
    /**
     * When false, allocate refuses new entries once the table is full; when true, it grows the
     * table by 10 rows.
     */
    public boolean growable;
    
    public LightningEffect(final SpriteData[] parts) {
        this.growable = false;
        this.segments = new int[20][4];
        this.parts = parts;
        this.segmentCount = 0;
    }
    
    /**
     * Adds one unit of the given part to an existing entry with room, or to a new entry.
     * Returns the amount that was added.
     */
    public final int allocate(final int index) {
        int amountLeft = 1;
        while (amountLeft > 0) {
            final int remaining = amountLeft;
            int match = -1;
            // Scans from newest to oldest. An entry with room wins at once, while a full entry for
            // the same index only sets -2 and the scan goes on, so -2 remains only if every entry
            // for that index is full.
            for (int i = this.segmentCount - 1; i >= 0; --i) {
                if (this.segments[i][0] == index) {
                    if (this.segments[i][1] < this.segments[i][2]) {
                        match = i;
                        break;
                    }
                    match = -2;
                }
            }
            int consumed;
            if (match >= 0) {
                // With a single unit to place, an entry that had room can never pass its capacity;
                // e.g. {4, 2, 3} becomes {4, 3, 3} and 1 is returned.
                this.segments[match][1] += remaining;
                this.reseedRandom();
                consumed = remaining;
                if (this.segments[match][1] > this.segments[match][2]) {
                    final int overflow = this.segments[match][1] - this.segments[match][2];
                    this.segments[match][1] = this.segments[match][2];
                    consumed = remaining - overflow;
                }
            }
            else if (match == -2) {
                // Every entry for this index is full, so nothing is placed and 0 is returned; no
                // second entry is opened for the same index.
                consumed = 0;
            }
            else {
                // For a new entry, a full table either grows, copying the used rows, or ends the
                // method with 0 when growable is false.
                if (this.segmentCount >= this.segments.length) {
                    if (!this.growable) {
                        consumed = 0;
                        break;
                    }
                    final int[][] newSegments = new int[this.segments.length + 10][4];
                    System.arraycopy(this.segments, 0, newSegments, 0, this.segmentCount);
                    this.segments = newSegments;
                }
                this.reseedRandom();
                // The chunk is capped at stackSize; a stackSize of 0 still appends an entry with
                // count 0 and returns 0.
                int chunk = remaining;
                if (remaining > this.parts[index].stackSize) {
                    chunk = this.parts[index].stackSize;
                }
                this.segments[this.segmentCount] = new int[] { index, chunk, this.parts[index].stackSize };
                ++this.segmentCount;
                consumed = chunk;
            }
            if (consumed <= 0) {
                break;
            }
            amountLeft -= consumed;
        }
        // amountLeft starts at 1, so the result is 1 when the unit was placed and 0 otherwise.
        return 1 - amountLeft;
    }
    
    /**
     * Called after each change to the table, so seed follows the time of the latest change.
     */
    private void reseedRandom() {
        this.seed = (int)((System.currentTimeMillis() << 7) & MathUtil.mask());
    }
    
    /**
     * Leaves parts and segments null, so allocate needs the array constructor.
     */
    public LightningEffect() {
    }
    
    public static void clipToScreen(final Graphics g) {
        g.setClip(0, 0, 240, 320);
    }
    
    public static void fillScreen(final Graphics g, final int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }
    
    public static void drawLightningSimple(final Graphics g, final int x1, final int y1, final int x2, final int y2) {
        drawLightning(g, x1, y1, x2, y2, 12, 10);
    }
    
    /**
     * Clips to the whole screen first so an earlier clip cannot cut the bolt; spans over 400 only
     * log a message and are still drawn.
     */
    public static void drawLightning(final Graphics g, final int startX, final int startY, final int endX, final int endY, final int stepSize, final int jitter) {
        clipToScreen(g);
        final int fullJitter = jitter << 1;
        final int dx = endX - startX;
        final int dy = endY - startY;
        final int distance = MathUtil.distance(dx, dy);
        if (distance > 400) {
            GameMIDlet.cout("[Render.drawLightning()] Distance is too long.");
        }
        // For example, a 100-pixel span with stepSize 12 gives 10, so i runs from 1 to 9: eight
        // jittered points at 12, 24 ... 96 along the line, then the exact end point. A zero
        // distance gives 2, so only the end-point branch runs and distance is never used as a
        // divisor; stepSize must be nonzero.
        final int segments = distance / stepSize + 2;
        int x = startX;
        int y = startY;
        for (int i = 1; i < segments; ++i) {
            int nextX;
            int nextY;
            if (i == segments - 1) {
                nextX = endX;
                nextY = endY;
            }
            else {
                // Each inner point lies stepSize * i along the straight line, plus random(2 *
                // jitter) - jitter, an offset centred on zero.
                nextX = startX + stepSize * i * dx / distance + MathUtil.random(fullJitter) - jitter;
                nextY = startY + stepSize * i * dy / distance + MathUtil.random(fullJitter) - jitter;
            }
            // 255 is 0x0000FF, blue in MIDP's RGB colour.
            g.setColor(255);
            // The blue pair is offset across the piece's main direction, above and below for
            // mostly horizontal pieces and left and right otherwise, so the bolt stays three
            // pixels wide at any angle.
            if (Math.abs(nextX - x) > Math.abs(nextY - y)) {
                g.drawLine(nextX, nextY + 1, x, y + 1);
                g.drawLine(nextX, nextY - 1, x, y - 1);
            }
            else {
                g.drawLine(nextX + 1, nextY, x + 1, y);
                g.drawLine(nextX - 1, nextY, x - 1, y);
            }
            // The white core is drawn last, over the blue pair.
            g.setColor(16777215);
            g.drawLine(nextX, nextY, x, y);
            x = nextX;
            y = nextY;
        }
    }
    
    /**
     * Draws the coloured outline with a black one one pixel outside it and another one pixel
     * inside.
     */
    public static void drawFramedRect(final Graphics g, final int x, final int y, final int width, final int height) {
        g.setColor(5424708);
        g.drawRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, width + 2, height + 2);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
    }
    
    public static void fillBlack(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }
    
    public static void drawShadowText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.setColor(0);
        // Black copy one pixel left and down, under the white text.
        g.drawString(text, x - 1, y + 1, anchor);
        g.setColor(16777215);
        g.drawString(text, x, y, anchor);
    }
    
    public static void drawWhiteText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        drawOutlinedText(g, text, 16777215, x, y, anchor);
    }
    
    public static void drawOutlinedText(final Graphics g, final String text, final int fillColor, final int x, final int y, final int anchor) {
        // Black copies at all eight one-pixel neighbours form the outline before the fill colour
        // is drawn on top.
        g.setColor(0);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * Fixed at y 222 and 60 by 20 pixels; only x changes.
     */
    public static void drawHealthBar(final Graphics g, final int x) {
        g.setColor(3368235);
        g.fillRect(x, 222, 60, 20);
        drawFramedRect(g, x, 222, 60, 20);
    }
}
