package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import zh.system.GameMIDlet;

public class StartTest {

    @Test
    public void theSoundAnswerIsKeptAndTheMenuOpens() throws Exception {
        Game.toMenu(true);
        assertTrue(SoundManager.getInstance().enabled);
        assertEquals(1, Game.record("acesound")[0]);

        Game.toMenu(false);
        assertFalse(SoundManager.getInstance().enabled);
        assertEquals(0, Game.record("acesound")[0]);
    }

    @Test
    public void edgesLastOneFrameHeldKeysLastUntilReleasedAndPointersReachTheListener() {
        Game.launch();
        final KeyInput canvas = GameMIDlet.canvas;
        final int[] seen = new int[3];
        final StringBuffer pointer = new StringBuffer();
        Screen probe = new Screen() {
            public void update() {
                if (canvas.isPressed(32)) {
                    seen[0]++;
                }
                if (canvas.isHeld(32)) {
                    seen[1]++;
                }
                seen[2]++;
            }

            public void paint(Graphics g) {
            }
        };
        probe.listener = new PointerListener() {
            public boolean pointerPressed(int x, int y) {
                pointer.append("p" + x + "," + y);
                return true;
            }

            public boolean pointerReleased(int x, int y) {
                pointer.append("r" + x + "," + y);
                return true;
            }

            public boolean pointerMoved(int x, int y) {
                pointer.append("m" + x + "," + y);
                return true;
            }
        };
        canvas.setScreen(probe);
        canvas.keyPressed(53);
        Game.waitUntil(() -> seen[2] > 5 && seen[1] > 5, 8000);
        assertEquals(1, seen[0]);
        canvas.keyReleased(53);
        Game.sleep(200);
        int held = seen[1];
        Game.sleep(200);
        assertEquals(held, seen[1]);

        canvas.pointerPressed(10, 20);
        canvas.pointerDragged(11, 21);
        canvas.pointerReleased(12, 22);
        assertEquals("p10,20m11,21r12,22", pointer.toString());
    }
}
