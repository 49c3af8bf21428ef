/*
 * Shows timed splash images after starting a loader thread, then asks whether to enable sound and
 * waits for a key or a tap in a bottom corner. The choice is applied to SoundManager and saved.
 * Once the loader thread has finished, the canvas moves to the next screen. state goes 0, 2, 3 in
 * that order, and update, paint and onKey each switch on it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

// SoundPromptScreen - sound enable/disable prompt with logo animation
public final class SoundPromptScreen extends Screen implements PointerListener {
    private byte state;
    /**
     * Each row is an image path, a display time in milliseconds and a background color as hex RGB.
     */
    private static final String[][] frames = new String[][] {
        {
            "/img/290.png", "2000", "FFFFFF"
        },
        {
            "/img/291.png", "2000", "FFFFFF"
        }
    };

    private static final int frameCount = frames.length;
    private int backgroundColor;            // splash bg color
    private Image splashImage;
    private Screen nextScreen;
    private Thread loaderThread;

    public SoundPromptScreen(Screen nextScreen, Thread loaderThread) {
        this.state = 0;
        this.nextScreen = nextScreen;
        this.loaderThread = loaderThread;
    }

    public final void update() {
        switch (state) {
            case 0: // splash phase
                if (loaderThread != null) {
                    // State 0 is left within this same call, so the thread is started only once.
                    loaderThread.start();
                }

                // Each image is painted synchronously and then the thread sleeps, so this update
                // call blocks for the sum of the display times, 4000 ms here.
                for (int i = 0; i < frameCount; i++) {
                    splashImage = ImageCache.loadImage(frames[i][0]);
                    backgroundColor = Integer.parseInt(frames[i][2], 16);
                    GameMIDlet.canvas.repaint();
                    GameMIDlet.canvas.serviceRepaints();
                    try {
                        Thread.sleep(Long.parseLong(frames[i][1]));
                    } catch (InterruptedException e) {
                    }
                }

                // introLocked is set to the negation of loadVolume's result for the key
                // "acesound".
                MainMenuScreen.introLocked = !SoundManager.getInstance().loadVolume("acesound");
                state = (byte)2;
                splashImage = null;
                break;
            case 2: //enable listener
                // Registers this screen for pointer input while the prompt is shown; the
                // assignment repeats on every update.
                listener = this;
                break;
            case 3: 
                listener = null;
                // Polls every 100 ms until the loader thread ends, so the next screen appears only
                // after loading completes.
                while (loaderThread != null && loaderThread.isAlive()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                }
                GameMIDlet.canvas.setScreen(nextScreen); //move to main menu
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                LightningEffect.fillScreen(g, backgroundColor);
                // Covers the whole 240x320 screen, with the image centered at (120, 160).
                g.fillRect(0, 0, 240, 320);
                if (splashImage != null) {
                    g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                return;
            case 2: // screen when it allows sound or not
                LightningEffect.fillScreen(g, 0);
                g.setColor(0xFFFFFF);
                g.drawString("\u662F\u5426\u5F00\u542F\u58F0\u97F3\uFF1F", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                // The bottom-left label goes with key -6 and the bottom-right label with key -7,
                // matching the tap zones in pointerPressed.
                LightningEffect.drawWhiteText(g, "\u662F", 1, 320, Graphics.BOTTOM | Graphics.LEFT);
                LightningEffect.drawWhiteText(g, "\u5426", 239, 320, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            case 3:
                LightningEffect.fillScreen(g, backgroundColor);
                g.fillRect(0, 0, 240, 320);
                return;
            default: 
                return;
        }
    }

    public final void onKey(int keyCode) {
        switch (state) {
            case 2: //move to state 3
                // Key -6 or 5 enables sound and key -7 disables it; either one saves the setting
                // and moves to state 3. Other keys are ignored.
                if (keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
                    SoundManager.getInstance().setEnabled(true);
                    SoundManager.getInstance().saveVolume("acesound");
                    state = 3;
                    return;
                }

                if (keyCode == -7) { //if no is pressed move to state 3
                    SoundManager.getInstance().setEnabled(false);
                    SoundManager.getInstance().saveVolume("acesound");
                    state = 3;
                }
            default:
                break;
        }
    }

    public final void onRelease(int keyCode) {
    }

    public final boolean pointerPressed(int x, int y) {
        // Only taps below y 296 count: x under 50 acts as key -6 and x over 190 as key -7. Taps
        // anywhere else are not consumed.
        if (y > 296) {
            if (x < 50) {
                onKey(-6);
                return true;
            }

            if (x > 190) {
                onKey(-7);
                return true;
            }
        }

        return false;
    }

    public final boolean pointerMoved(int x, int y) {
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        return false;
    }
}
