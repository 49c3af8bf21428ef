package zh.system;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AudioDeviceWatcher;
import unnamed.KeyInput;
import unnamed.Screen;
import unnamed.SmsBilling;
import unnamed.SoundManager;

public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static Display display;
    public static KeyInput canvas;
    public static SmsBilling commonPay;

    public GameMIDlet(Screen cls) {
        // These statics are shared by the whole program, so constructing a second instance
        // overwrites all of them.
        instance = this;
        display = Display.getDisplay(this);
        canvas = new KeyInput();
        canvas.setScreen(cls);
        display.setCurrent(canvas);
        commonPay = new SmsBilling();
    }

    protected void startApp() {
        canvas.start();
        // Every startApp call, including each resume after a pause, creates and starts another
        // watcher.
        new AudioDeviceWatcher(SoundManager.getInstance()).start();
    }

    protected void pauseApp() {
        canvas.pause();
        canvas.getScreen().onHide();
    }

    protected void destroyApp(boolean condition) throws MIDletStateChangeException {

    }

    public void gameExit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException m) {
            // Reached only when destroyApp throws; notifyDestroyed is then skipped and the canvas
            // is restarted so the game keeps running.
            canvas.running = false;
            canvas.start();
        }
    }

    public static void cout(String s) {
    }

    public static void testout(String s) {
        System.out.println(s);
    }
}
