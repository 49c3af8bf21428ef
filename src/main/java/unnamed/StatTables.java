package unnamed;

// The battle world, and the scripts of stages 0, 1, 3 and 4 (stage 2's is in BattleScreen).
// A row is {ticks after the previous row, command, parameters...} as BattleScreen reads it:
// 90 scroll speed; 91 dialogue (btl.gta entry); 93 boss; 94 escort; 101-104 the first play's tutorial;
// 105 banner; 106 the activation purchase; an enemy is {dt, driver, depth, x %, y %, hp %, angle, tilt}.
public final class StatTables extends ActorManager {
    public static int[][] getRecordTableA() {
        return new int[][] {{0, 90, 1}, {20, 105, 1}, {30, 91, 0},
                {40, 0, 0, 20, -5, 0, 90}, {10, 0, 0, 50, -5, 0, 90}, {10, 0, 0, 80, -5, 0, 90},
                {40, 20, 0, -5, 30, 0, 10}, {10, 20, 0, 105, 30, 0, 170},
                {60, 101, 0}, {20, 1, 1, 30, -5, 0, 90}, {20, 1, 1, 70, -5, 0, 90},
                {40, 102, 0}, {40, 102, 1}, {20, 103, 0}, {10, 104, 0},
                {60, 10, 1, 50, -5, 0}, {40, 30, 0, 30, -5, 0}, {10, 30, 0, 70, -5, 0},
                {60, 91, 9}, {20, 90, 2}, {40, 93, 0}};
    }

    public static int[][] getRecordTableB() {
        return new int[][] {{0, 90, 1}, {0, 106, 0}, {20, 105, 2}, {20, 94, 0}, {30, 91, 6},
                {40, 50, 1, 30, -5, 0}, {20, 51, 1, 70, -5, 0}, {60, 60, 1, 20, -5, 0}, {20, 60, 2, 80, -5, 0},
                {60, 11, 2, 50, -5, 0}, {60, 21, 0, 30, -5, 0, 90}, {10, 22, 0, 70, 105, 0, 270},
                {40, 23, 0, -5, 20, 0, 0, 90}, {60, 91, 9}, {20, 90, 2}, {40, 93, 1}};
    }

    public static int[][] getRecordTableC() {
        return new int[][] {{0, 90, 2}, {0, 106, 0}, {20, 105, 4}, {30, 91, 7},
                {40, 5, 0, 25, -5, 0, 90}, {10, 5, 1, 75, -5, 0, 90}, {60, 12, 3, 50, -5, 0},
                {60, 60, 1, 30, -5, 0}, {20, 30, 0, 60, -5, 0}, {40, 40, 2, 50, -5, 50},
                {60, 91, 9}, {20, 90, 3}, {40, 93, 3}};
    }

    public static int[][] getRecordTableD() {
        return new int[][] {{0, 90, 2}, {0, 106, 0}, {20, 105, 5}, {30, 91, 8},
                {40, 0, 0, 30, -5, 0, 90}, {10, 1, 0, 70, -5, 0, 90}, {40, 20, 0, -5, 40, 0, 20},
                {20, 21, 0, 50, -5, 0, 90}, {40, 50, 2, 40, -5, 0}, {20, 51, 2, 60, -5, 0},
                {60, 10, 4, 50, -5, 0}, {60, 91, 9}, {20, 90, 3}, {40, 93, 4}};
    }
}
