package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import zh.system.GameMIDlet;

/** Runs the real MIDlet in this JVM on headless MicroEmulator (see HOST.md) and drives its canvas. */
final class Game {
    private static boolean emulator;

    /** Ends the running game, if any, and starts GameApp again; record stores are kept. */
    static void launch() {
        GameMIDlet old = GameMIDlet.instance;
        if (old != null && GameMIDlet.canvas.running) {
            GameMIDlet.canvas.quit();
        }
        if (!emulator) {
            emulator = true;
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "game.jad", "unnamed.GameApp"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitUntil(() -> GameMIDlet.instance != old && GameMIDlet.canvas.getScreen() != null, 10000);
    }

    /** Starts the game and answers the sound prompt: 是 (left soft key) or 否 (right soft key). */
    static MainMenuScreen toMenu(boolean sound) {
        launch();
        waitUntil(() -> screen().listener != null, 10000);
        key(sound ? -6 : -7);
        waitUntil(() -> screen() instanceof MainMenuScreen, 10000);
        return (MainMenuScreen) screen();
    }

    /** The game at its menu with a fresh profile flying plane 0, and no record stores. */
    static Difficulty freshProfile() throws Exception {
        toMenu(false);
        deleteStores();
        Difficulty.reset();
        Difficulty p = Difficulty.getInstance();
        p.selectedIndex = 0;
        p.weaponLevels[0] = 1;
        return p;
    }

    static Screen screen() {
        return GameMIDlet.canvas.getScreen();
    }

    static void key(int keyCode) {
        GameMIDlet.canvas.keyPressed(keyCode);
        sleep(120);
        GameMIDlet.canvas.keyReleased(keyCode);
        sleep(120);
    }

    static void tap(int x, int y) {
        GameMIDlet.canvas.pointerPressed(x, y);
        sleep(120);
        GameMIDlet.canvas.pointerReleased(x, y);
        sleep(120);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + screen());
            }
            sleep(20);
        }
    }

    /** Record 1 of a record store, or null when the store does not exist. */
    static byte[] record(String store) throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(store)) {
                RecordStore rs = RecordStore.openRecordStore(store, false);
                try {
                    return rs.getRecord(1);
                } finally {
                    rs.closeRecordStore();
                }
            }
        }
        return null;
    }

    /** Answers the SMS pay screen: with the gateway open the purchase is paid, else it fails. */
    static void pay(boolean paid) throws Exception {
        final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(GameMIDlet.instance);
        waitUntil(() -> display.getCurrent() instanceof SmsPayCanvas, 5000);
        SmsPayCanvas canvas = (SmsPayCanvas) display.getCurrent();
        veldetix.Connector.setOpen(paid);
        try {
            final SmsInfo order = (SmsInfo) get(canvas, "order");
            final int fee = (Integer) get(canvas, "fee");
            do {
                final int sent = order.status;
                canvas.keyPressed(-6);                      // 点播
                waitUntil(() -> order.status > sent || "\u786e\u5b9a".equals(get0(canvas, "leftLabel")), 5000);
            } while (paid && order.recordVersion < fee);
            canvas.keyPressed(-7);                          // 返回
            if (!paid) {
                canvas.keyPressed(-7);                      // 退出
            }
        } finally {
            veldetix.Connector.setOpen(false);
        }
        waitUntil(() -> display.getCurrent() == GameMIDlet.canvas, 5000);
    }

    /** A private field of the game, read as the tests see the screens' state. */
    static Object get(Object target, String name) throws Exception {
        java.lang.reflect.Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    static Object get0(Object target, String name) {
        try {
            return get(target, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    static void deleteStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }
}
