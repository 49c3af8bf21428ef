package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StoryTest {
    private static final int OK = -6, DOWN = -2;

    /** A new game's chapter 0, played up to its first choice. */
    private static StoryScene toChoice(int coins) throws Exception {
        MainMenuScreen menu = Game.toMenu(false);
        Game.waitUntil(() -> state(menu) == 2, 10000);
        Game.set(menu, "selection", 0);
        Game.key(OK);
        Game.key(OK);
        Game.waitUntil(() -> Game.screen() instanceof StoryScene, 2000);
        StoryScene story = (StoryScene) Game.screen();
        Difficulty.getInstance().coins = coins;
        return untilChoice(story);
    }

    private static StoryScene untilChoice(StoryScene story) {
        long end = System.currentTimeMillis() + 30000;
        while (state(story) != 17) {
            assertTrue("no choice in time", System.currentTimeMillis() < end);
            assertSame(story, Game.screen());
            Game.key(53);
        }
        return story;
    }

    /** A fresh choice has no cursor; the first down key puts it on the first entry. */
    private static void choose(int index) {
        for (int i = 0; i <= index; i++) {
            Game.key(DOWN);
        }
        Game.key(OK);
    }

    private static int state(Object screen) {
        try {
            return (Byte) Game.get(screen, "state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Pages on through the story until the screen changes. */
    private static Screen untilScreenChange(StoryScene story) {
        long end = System.currentTimeMillis() + 30000;
        while (Game.screen() == story) {
            assertTrue("the story did not end in time", System.currentTimeMillis() < end);
            Game.key(53);
        }
        return Game.screen();
    }

    @Test
    public void chapterZeroPlaysFromANewGameToTheHangar() throws Exception {
        StoryScene story = toChoice(10000);
        choose(0);                                              // 机 库
        Screen next = untilScreenChange(story);
        assertTrue(next instanceof GameScreen);
        assertEquals((byte) 3, Game.get(next, "screenId"));
    }

    @Test
    public void theArmoryWithoutAPlaneSellsNothingAndGoesOn() throws Exception {
        StoryScene story = toChoice(10000);
        choose(1);                                              // 武器库
        GameScreen armory = (GameScreen) untilScreenChange(story);
        Game.waitUntil(() -> armory.subState == 2, 10000);
        byte[] stars = Difficulty.getInstance().weaponLevels.clone();
        Game.key(OK);                                           // buy the first item
        Game.key(OK);
        assertEquals(10000, Difficulty.getInstance().coins);
        assertArrayEquals(stars, Difficulty.getInstance().weaponLevels);
        Game.key(DOWN);
        assertEquals(1, armory.shopList.selectedIndex);
    }

    @Test
    public void attackingWithoutAPlaneSendsThePlayerToTheHangar() throws Exception {
        StoryScene story = toChoice(10000);
        choose(3);                                              // 空指所: ATTACK, but no plane chosen
        pageUntil(story, () -> Game.get0(story, "currentScript") == GameData.dialogScript);
        Screen next = untilScreenChange(story);
        assertEquals((byte) 0, Game.get(next, "screenId"));
    }

    @Test
    public void hiringTheWingmanTakes9000GoldOnce() throws Exception {
        StoryScene story = toChoice(10000);
        choose(2);                                              // 酒 吧
        untilChoice(story);
        choose(0);                                              // 雇佣虾米
        untilScreenChange(story);
        assertEquals(1000, Difficulty.getInstance().coins);
        assertEquals(GameData.characterNames[4], Difficulty.getHero().name);
        assertEquals(1, Difficulty.getInstance().freeCount);    // IFINVITED went on to 老朋友
    }

    @Test
    public void gamblingPaysOrTakesHalfTheGoldAndNeeds1000() throws Exception {
        StoryScene story = toChoice(4000);
        choose(2);
        untilChoice(story);
        choose(1);                                              // 和赌徒赌一把
        for (int round = 0; round < 2; round++) {
            pageUntil(story, () -> state(story) == 16 && phase(story) == 2 && (Integer) Game.get0(story, "timer") < 0);
            Game.key(OK);                                       // turn one of the rival's cards
            Game.waitUntil(() -> phase(story) == 4, 5000);
            byte[] cards = (byte[]) Game.get(story, "cards");
            boolean bigger = cards[4] + cards[5] + cards[6] + cards[7] > cards[0] + cards[1] + cards[2] + cards[3];
            boolean win = round == 0;
            if (bigger != win) {                                // 0: 我的比你的大, 1: 我的比你的小
                Game.key(DOWN);
            }
            int coins = Difficulty.getInstance().coins;
            Game.key(OK);
            Game.waitUntil(() -> phase(story) == 5 && (Integer) Game.get0(story, "timer") > 60, 10000);
            Game.key(OK);
            Game.waitUntil(() -> phase(story) == 6, 2000);
            assertEquals(win ? coins + coins / 2 : coins - coins / 2, Difficulty.getInstance().coins);
            if (!win) {
                Difficulty.getInstance().coins = 999;
            }
            Game.key(OK);                                       // 再来一次！
        }
        Game.waitUntil(() -> Game.get0(story, "currentScript") == GameData.gambleMinScript, 2000);
    }

    @Test
    public void aTagCutOffAtTheLineEndIsShownAsText() {
        Game.launch();
        TextPager pager = new TextPager(220, 78, Fonts.smallFont);
        pager.setText(new String[] {"a[", "b[c=ff"});
        assertEquals("a[", pager.lines[0].caption);
        assertEquals("b[c=ff", pager.lines[1].caption);
    }

    /** Turns the dialogue pages until the condition holds. */
    private static void pageUntil(StoryScene story, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (state(story) == 13) {
                Game.key(53);
            } else {
                Game.sleep(50);
            }
        }
    }

    private static int phase(StoryScene story) {
        return (Byte) Game.get0(story, "gamblePhase");
    }
}
