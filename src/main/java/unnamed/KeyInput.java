package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

// KeyInput - the game's full-screen canvas and its loop.
// Each frame runs screen.update() then paints through screen.paint(g).
// Keys map to bits: digit d = 1<<d, '*' 1024, '#' 2048, UP 4096, DOWN 8192,
// LEFT 16384, RIGHT 32768, FIRE 65536, left soft 131072, right soft 262144.
public class KeyInput extends Canvas implements Runnable {
    private static final int FRAME_PERIOD = 50;
    public boolean running;
    private Screen screen;
    private Thread thread;
    private int latchedKeys;   // pressed since the last frame started
    private int pressedKeys;   // edges seen by this frame
    private int heldKeys;

    public KeyInput() {
        setFullScreenMode(true);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public synchronized void start() {
        running = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void pause() {
        running = false;
    }

    public void quit() {
        running = false;
        GameMIDlet.instance.gameExit();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                pressedKeys = latchedKeys;
                latchedKeys = 0;
            }
            screen.update();
            repaint();
            serviceRepaints();
            pressedKeys = 0;
            long rest = FRAME_PERIOD - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
    }

    // edge test: the key went down since the last frame (mask -1 = any key)
    public boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    // level test: the key is down now, or went down since the last frame
    public boolean isHeld(int mask) {
        return ((heldKeys | pressedKeys) & mask) != 0;
    }

    public synchronized void clearKeys() {
        pressedKeys = 0;
        latchedKeys = 0;
    }

    private static int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR: return 1024;
            case KEY_POUND: return 2048;
            case -1: return 4096;
            case -2: return 8192;
            case -3: return 16384;
            case -4: return 32768;
            case -5: return 65536;
            case -6: return 131072;
            case -7: return 262144;
            default: return 0;
        }
    }

    public void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (this) {
            latchedKeys |= bit;
            heldKeys |= bit;
        }
        if (screen != null) {
            screen.onKey(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        synchronized (this) {
            heldKeys &= ~keyBit(keyCode);
        }
        if (screen != null) {
            screen.onRelease(keyCode);
        }
    }

    private PointerListener listener() {
        return screen == null ? null : screen.listener;
    }

    protected void pointerPressed(int x, int y) {
        PointerListener l = listener();
        if (l != null) {
            l.pointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        PointerListener l = listener();
        if (l != null) {
            l.pointerMoved(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        PointerListener l = listener();
        if (l != null) {
            l.pointerReleased(x, y);
        }
    }
}
