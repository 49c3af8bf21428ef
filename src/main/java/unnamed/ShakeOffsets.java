package unnamed;

// Screen shake offsets, one row per strength (0 light, 1 medium, 2 heavy), four steps each.
public final class ShakeOffsets {
    public static final int[][] xOffsets = {{1, -1, 1, -1}, {3, -2, 2, -3}, {6, -4, 5, -6}};
    public static final int[][] yOffsets = {{-1, 1, 0, 1}, {2, -3, 3, -2}, {-5, 6, -6, 4}};
}
