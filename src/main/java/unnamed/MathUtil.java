package unnamed;

import java.util.Random;

// Integer maths for the game: angles in degrees (x = cos, y = sin, y down),
// sine and cosine scaled by 1024, random numbers, hit tests.
public final class MathUtil {
    private static final Random random = new Random();
    private static final int[] SIN = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    // 0 .. n-1
    public static int random(int n) {
        return Math.abs(random.nextInt() % n);
    }

    public static int randomColor() {
        return random.nextInt() & 0xFFFFFF;
    }

    // the blinking colour of a selection box
    public static int cursorColor() {
        return (System.currentTimeMillis() / 200 & 1) == 0 ? 0xFFFF00 : 0xFF6600;
    }

    public static int mask() {
        return 0x7FFFFFFF;
    }

    public static int sin(int angle) {
        return SIN[(angle % 360 + 360) % 360];
    }

    public static int cos(int angle) {
        return sin(angle + 90);
    }

    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    // the angle of the vector (dx, dy), 0 .. 359
    public static int angle(int dx, int dy) {
        long ax = Math.abs((long) dx);
        long ay = Math.abs((long) dy);
        int a = 0;
        while (a < 90 && SIN[a] * ax < SIN[a + 90] * ay) {
            a++;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        return a % 360;
    }

    // moves value toward 0 by the size of step, without passing it
    public static int approach(int value, int step) {
        step = Math.abs(step);
        if (value > step) {
            return value - step;
        }
        if (value < -step) {
            return value + step;
        }
        return 0;
    }

    // rect = {x, y, w, h}
    public static boolean contains(int x, int y, int[] rect) {
        return x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3];
    }
}
