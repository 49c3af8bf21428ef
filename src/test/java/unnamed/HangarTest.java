package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import zh.system.GameMIDlet;

public class HangarTest {
    private static final int OK = -6, FIRE = -5, BACK = -7, UP = -1, DOWN = -2, RIGHT = -4;

    /** A fresh profile with plane 0, past the first stage, and the hangar screen opened as StoryScene's GOTO opens it. */
    private static GameScreen hangar(int screenId, int coins) throws Exception {
        Difficulty p = Game.freshProfile();
        p.stage = 1;
        p.coins = coins;
        GameMIDlet.canvas.setScreen(new GameScreen((byte) screenId));
        GameScreen g = (GameScreen) Game.screen();
        Game.waitUntil(() -> g.subState == (screenId == 0 ? 1 : 2), 10000);
        return g;
    }

    private static int menuState(GameScreen g) {
        return (Integer) Game.get0(g, "menuState");
    }

    @Test
    public void theChosenPlaneIsPreviewedAloneAndFliesTheSortie() throws Exception {
        GameScreen g = hangar(0, 10000);
        StatTables world = (StatTables) Game.get(g, "world");
        Game.key(RIGHT);
        Game.key(RIGHT);
        Game.sleep(200);
        assertEquals(1, world.heroes.count);
        assertEquals(2, Game.get(g, "heroIndex"));
        Game.key(DOWN);
        Game.key(DOWN);
        Game.key(FIRE);                                     // 出击
        Game.waitUntil(() -> Game.screen() instanceof BattleScreen, 2000);
        assertEquals(2, Difficulty.getInstance().selectedIndex);
        assertEquals(5, Difficulty.getInstance().partnerPlane);
    }

    @Test
    public void theFighterUpgradeCostsCoinsOrStartsTheCoinPurchase() throws Exception {
        GameScreen g = hangar(0, 100001);
        Game.key(DOWN);
        Game.key(FIRE);
        Game.waitUntil(() -> menuState(g) == 4, 1000);
        Game.key(OK);
        assertEquals(1, Difficulty.getInstance().level);
        assertEquals(1, Difficulty.getInstance().coins);
        Game.key(OK);
        Game.waitUntil(() -> menuState(g) == 1, 1000);

        Game.key(FIRE);
        Game.key(OK);                                       // 300000 needed: the coin purchase opens
        Game.pay(false);
        Game.waitUntil(() -> menuState(g) == 1, 2000);
        assertEquals(1, Difficulty.getInstance().level);
        assertEquals(1, Difficulty.getInstance().coins);
    }

    @Test
    public void aLockedPlaneIsUnlockedForItsPrice() throws Exception {
        GameScreen g = hangar(3, 10000);
        Game.key(FIRE);                                     // into the plane list
        Game.waitUntil(() -> g.subState == 4, 1000);
        Game.key(DOWN);
        Game.key(DOWN);
        assertEquals(2, g.itemIndex);
        Game.key(FIRE);
        Game.waitUntil(() -> g.subState == 5, 1000);
        Game.sleep(300);
        Game.key(OK);                                       // 开启机体需要2600金钱
        Game.waitUntil(() -> Difficulty.getInstance().weaponLevels[2] == 1, 2000);
        assertEquals(10000 - UnitTypeRegistry.prices[2], Difficulty.getInstance().coins);
        assertEquals(2, Difficulty.getInstance().selectedIndex);
    }

    @Test
    public void theArmorySellsStarsMissilesAndSupports() throws Exception {
        GameScreen g = hangar(4, 10000);
        Difficulty p = Difficulty.getInstance();
        int[] wanted = {0, 10, 20};
        for (int k = 0; k < wanted.length; k++) {
            while (g.shopList.getSelectedData()[0] != wanted[k]) {
                Game.key(DOWN);
            }
            int coins = p.coins;
            Game.key(FIRE);
            Game.waitUntil(() -> g.subState == 4 && g.popup != null, 1000);
            Game.sleep(300);
            Game.key(OK);                                   // buy
            Game.waitUntil(() -> g.subState == 6, 2000);
            assertEquals(coins - UnitTypeRegistry.unitTypes[wanted[k]].price, p.coins);
            Game.sleep(300);
            Game.key(OK);
            Game.waitUntil(() -> g.subState == 2, 2000);
        }
        assertEquals(2, p.weaponLevels[0]);
        assertEquals(10, p.weaponIds[0]);
        assertEquals(20, p.supportIds[0]);
    }

    @Test
    public void theCoinPackAndTheRevivePassAreGrantedOnlyWhenPaidAndKeptAfterARestart() throws Exception {
        GameScreen g = hangar(0, 10000);
        Game.key(BACK);                                     // the system menu
        Game.waitUntil(() -> menuState(g) == 8, 1000);
        Game.key(FIRE);                                     // 兑换金钱
        Game.pay(false);
        Game.waitUntil(() -> menuState(g) == 1, 2000);
        assertEquals(10000, Difficulty.getInstance().coins);
        Game.key(BACK);
        Game.waitUntil(() -> menuState(g) == 8, 1000);
        Game.key(FIRE);
        Game.pay(true);
        Game.waitUntil(() -> menuState(g) == 12, 2000);
        assertEquals(210000, Difficulty.getInstance().coins);

        Game.key(FIRE);
        Game.waitUntil(() -> menuState(g) == 8, 1000);
        Game.key(DOWN);                                     // 无限复活
        Game.key(FIRE);
        Game.pay(false);
        Game.waitUntil(() -> menuState(g) == 8, 2000);
        assertFalse(Difficulty.getInstance().purchasedPass);
        Game.key(FIRE);
        Game.pay(true);
        Game.waitUntil(() -> menuState(g) == 12, 2000);
        assertTrue(Difficulty.getInstance().purchasedPass);

        MainMenuScreen menu = Game.toMenu(false);           // the MIDlet starts again
        Game.waitUntil(() -> (Byte) Game.get0(menu, "state") == 2, 10000);
        assertEquals(210000, Difficulty.getInstance().coins);
        assertTrue(Difficulty.getInstance().purchasedPass);
        Game.set(menu, "selection", 1);                     // 继续
        Game.key(FIRE);
        Game.waitUntil(() -> Game.screen() instanceof GameScreen, 2000);
    }
}
