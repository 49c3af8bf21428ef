package unnamed;

// The battle world, and the scripts of stages 0, 1, 3 and 4 (stage 2's is in BattleScreen).
public final class StatTables extends ActorManager {
    public static int[][] getRecordTableA() {
        return new int[0][];
    }

    public static int[][] getRecordTableB() {
        return new int[0][];
    }

    public static int[][] getRecordTableC() {
        return new int[0][];
    }

    public static int[][] getRecordTableD() {
        return new int[0][];
    }
}
