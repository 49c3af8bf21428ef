package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import zh.system.GameMIDlet;

public class MenuTest {
    private static final int CONFIRM = -6, BACK = -7, NEXT = -2, RIGHT = -4;

    /** The menu, in state 2 with the cursor on entry. */
    private static MainMenuScreen menuAt(int entry) throws Exception {
        MainMenuScreen menu = Game.toMenu(false);
        Game.waitUntil(() -> state(menu) == 2, 10000);
        while ((Integer) Game.get(menu, "selection") != entry) {
            Game.key(NEXT);
        }
        return menu;
    }

    private static int state(MainMenuScreen menu) {
        try {
            return (Byte) Game.get(menu, "state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theIntroPlaysOnTheFirstEntryAndItsSkipButtonSkipsIt() throws Exception {
        Game.set(MainMenuScreen.class, "introShown", false);
        MainMenuScreen menu = Game.toMenu(false);
        Game.waitUntil(() -> state(menu) == 1, 5000);
        GameMIDlet.canvas.pointerPressed(210, 312);         // a tap within one frame
        GameMIDlet.canvas.pointerReleased(210, 312);
        Game.waitUntil(() -> state(menu) == 2, 1000);
        Game.waitUntil(() -> menu.listener == get(menu, "menuGroup"), 1000);
        GameMIDlet.canvas.pointerPressed(120, 310);         // the down arrow, then the finger slides off it
        GameMIDlet.canvas.pointerReleased(120, 200);
        Game.sleep(120);
        assertFalse(GameMIDlet.canvas.isHeld(8192));
    }

    @Test
    public void aNewGameResetsTheProfileAndOpensChapterZero() throws Exception {
        menuAt(0);
        Difficulty.getInstance().coins = 1;
        Game.key(CONFIRM);
        Game.key(CONFIRM);
        Game.waitUntil(() -> Game.screen() instanceof StoryScene, 2000);
        assertEquals(0, Game.get(Game.screen(), "chapter"));
        assertEquals(10000, Difficulty.getInstance().coins);
        Difficulty.init();
        assertEquals(GameData.characterNames[2], Difficulty.getHero().name);
        assertEquals(2, Difficulty.getHero().selectedIndex);
    }

    @Test
    public void continueOpensTheHangarOnceAStageIsCleared() throws Exception {
        menuAt(1);
        Difficulty.getInstance().stage = 1;
        Game.key(CONFIRM);
        Game.waitUntil(() -> Game.screen() instanceof GameScreen, 2000);
        assertEquals((byte) 0, Game.get(Game.screen(), "screenId"));
    }

    @Test
    public void settingsAreSavedAndRestoredAtTheNextStart() throws Exception {
        MainMenuScreen menu = menuAt(2);
        SoundManager sound = SoundManager.getInstance();
        sound.setVolume(50);
        Game.key(CONFIRM);
        Game.waitUntil(() -> state(menu) == 3, 2000);
        Game.sleep(150);
        Game.tap(100, 130);                 // the selected sound row toggles the sound
        assertTrue(sound.enabled);
        Game.key(NEXT);
        Game.key(RIGHT);
        assertEquals(60, sound.volume);
        Game.key(BACK);
        Game.waitUntil(() -> state(menu) == 2, 2000);

        sound.setVolume(0);
        Game.toMenu(false);
        assertEquals(60, SoundManager.getInstance().volume);
    }

    @Test
    public void helpPagesTurnAndTheBackKeyClosesThem() throws Exception {
        MainMenuScreen menu = menuAt(3);
        Game.key(CONFIRM);
        Game.waitUntil(() -> state(menu) == 4, 2000);
        Game.key(RIGHT);
        assertEquals((byte) 1, Game.get(menu, "page"));
        Game.key(-3);
        assertEquals((byte) 0, Game.get(menu, "page"));
        Game.key(BACK);
        Game.waitUntil(() -> state(menu) == 2, 2000);
    }

    @Test
    public void moreGamesOpensTheWapUrlAndEndsTheMidlet() throws Exception {
        menuAt(5);
        GameMIDlet game = GameMIDlet.instance;
        Game.key(CONFIRM);
        Game.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game, 2000);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        menuAt(6);
        GameMIDlet game = GameMIDlet.instance;
        Game.key(CONFIRM);
        Game.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game, 2000);
        assertFalse(GameMIDlet.canvas.running);
    }

    @Test
    public void theHiddenTestMenuOpensWithZeroAndFiveAndItsEndingReturnsToTheMenu() throws Exception {
        Game.set(MainMenuScreen.class, "introShown", false);
        MainMenuScreen menu = Game.toMenu(false);
        GameMIDlet.canvas.keyPressed(48);
        GameMIDlet.canvas.keyPressed(53);
        Game.waitUntil(() -> state(menu) == 11, 2000);
        GameMIDlet.canvas.keyReleased(48);
        GameMIDlet.canvas.keyReleased(53);
        while ((Integer) Game.get(menu, "selection") != 4) {
            Game.key(NEXT);
        }
        Game.key(CONFIRM);
        Game.waitUntil(() -> Game.screen() instanceof EndingScene, 2000);
        Game.waitUntil(() -> (Byte) get(Game.screen(), "state") == 6, 60000);
        Game.key(53);
        Game.waitUntil(() -> Game.screen() instanceof MainMenuScreen, 2000);
    }

    private static Object get(Object o, String name) {
        try {
            return Game.get(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
