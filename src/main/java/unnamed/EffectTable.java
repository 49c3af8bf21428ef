package unnamed;

// Short frame animations played at a point: 0 spark, 1 small blast, 2 big blast, 3 flash, 4 bomb.
// A record is {frame (negative while it waits), type, x px, y px}; BattleScreen draws and retires them.
public final class EffectTable {
    public int[][] records = new int[16][];
    public int recordCount;
    public FrameImages[] frameSprites = new FrameImages[5];

    public EffectTable() {
        for (int i = 0; i < frameSprites.length; i++) {
            frameSprites[i] = new FrameImages("/img/fx" + i + ".png", 4);
        }
    }

    public void spawn(int delay, byte type, int x, int y) {
        if (recordCount == records.length) {
            int[][] more = new int[recordCount + 16][];
            System.arraycopy(records, 0, more, 0, recordCount);
            records = more;
        }
        records[recordCount++] = new int[] {-delay, type, x >> 10, y >> 10};
    }
}
