package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import zh.system.GameMIDlet;

public class BattleTest {
    private static final int FIVE = 53, ZERO = 48, LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2;

    /** A battle of the stage, opened as StoryScene's ATTACK opens it, with plane 0 and the partner plane 5. */
    private static BattleScreen battle(int stage, int clearCount, boolean activated) throws Exception {
        Difficulty p = Game.freshProfile();
        p.stage = (byte) stage;
        p.clearCount = clearCount;
        p.purchasedWeapon = activated;
        p.partnerPlane = 5;
        GameMIDlet.canvas.setScreen(new BattleScreen(p.stage));
        BattleScreen b = (BattleScreen) Game.screen();
        Game.waitUntil(() -> state(b) != 0, 20000);
        return b;
    }

    static int state(BattleScreen b) {
        return (Byte) Game.get0(b, "state");
    }

    @Test
    public void theFirstStagePlaysThroughItsTutorialAndBossToTheResultAndTheHangar() throws Exception {
        BattleScreen b = battle(0, 0, false);
        String[][][] stories = (String[][][]) Game.get(b, "stories");
        assertEquals("按数字键0发动僚机必杀。", stories[10][0][3]);   // the dialogues come from btl.gta
        int coins = Difficulty.getInstance().coins;
        boolean tutorial = false;
        long end = System.currentTimeMillis() + 120000;
        while (!(Game.screen() instanceof GameScreen)) {
            assertTrue("the stage did not end", System.currentTimeMillis() < end);
            assertFalse(Game.screen() instanceof MainMenuScreen);
            if (b.boss instanceof BossLevel) {
                BossLevel boss = (BossLevel) b.boss;
                if ((Byte) Game.get(boss, "phase") >= 3 && !boss.units[7].hasFlag(3)) {
                    boss.units[7].setState(2);                  // the lower wing falls after the side units
                    Game.waitUntil(() -> boss.units[7].hasFlag(1), 2000);
                    assertTrue((Byte) Game.get(boss, "phase") >= 3);
                }
            }
            int state = state(b);
            b.heroUnit.hp = b.heroUnit.maxHp;
            if (state == 2 || state == 5) {
                Game.key(FIVE);
            } else if (state == 6) {
                tutorial = true;
                Game.key((Integer) Game.get(b, "dialogStage") == 0 ? FIVE : ZERO);
            } else {
                aimAtTheBoss(b);
            }
        }
        assertTrue(tutorial);
        assertTrue(b.boss.hasFlag(1));
        assertTrue(Difficulty.getInstance().coins > coins);
        assertEquals(1, Difficulty.getInstance().stage);
    }

    /** The player aims at a part of the boss, weakened to one hp, once the boss is in play. */
    private static void aimAtTheBoss(BattleScreen b) throws Exception {
        if (b.boss instanceof BattleField && b.boss.manager != null) {
            for (LeafUnit part : ((BattleField) b.boss).units) {
                if (!part.hasFlag(4 | 3)) {
                    part.hp = Math.min(part.hp, 1);
                    Game.set(b.heroUnit, "screenX", part.posX);
                    break;
                }
            }
        }
        Game.sleep(100);
    }

    @Test
    public void aBattleOfAnotherStageThanTheSavedOneShowsItsBannerAndGoesOn() throws Exception {
        Difficulty p = Game.freshProfile();
        p.stage = 2;
        p.purchasedWeapon = true;
        GameMIDlet.canvas.setScreen(new BattleScreen((byte) 3));    // as the test menu's 选择关卡 opens it
        BattleScreen b = (BattleScreen) Game.screen();
        Game.waitUntil(() -> (Integer) Game.get0(b, "slideState") == 2, 20000);
        long end = System.currentTimeMillis() + 20000;
        while (Game.get0(b, "banner") != null) {               // it slides out once the dialogue is read
            assertTrue(System.currentTimeMillis() < end);
            if (state(b) == 2) {
                Game.key(FIVE);
            }
            Game.sleep(100);
        }
        int tick = b.world.tick;
        Game.waitUntil(() -> b.world.tick > tick + 10, 2000);
    }

    @Test
    public void eachPickupDoesItsJob() throws Exception {
        BattleScreen b = battle(2, 1, true);
        Game.waitUntil(() -> state(b) == 1 && b.heroUnit.mode == 2, 10000);
        b.heroUnit.fireOn = false;
        Difficulty p = Difficulty.getInstance();
        int[] before = {p.coins, b.heroAI.shotLevel, 0, p.radiationCount};
        b.heroUnit.hp = 1;
        for (int k = 0; k < 7; k++) {
            if (k == 4) {                                   // an enemy bullet for 消除敌弹 to clear
                b.world.enemyShots.createUnit(120 << 10, 100 << 10, b.getSkin(2), b.shotDriver);
            }
            if (k == 6) {
                b.heroUnit.hp = 1;
            }
            Actor item = b.world.pickups.createUnit(b.heroUnit.posX, b.heroUnit.posY, null, b.getUnitDriver(200 + k));
            Game.waitUntil(() -> item.hasFlag(2) || item.group == null, 3000);
            switch (k) {
                case 0: assertEquals(before[0] + 50, p.coins); break;
                case 1: assertEquals(before[1] + 1, b.heroAI.shotLevel); break;
                case 2: assertEquals(b.heroUnit.maxHp, b.heroUnit.hp); break;
                case 3: assertEquals(before[3] + 1, p.radiationCount); break;
                case 4: assertEquals(2, b.world.enemyShots.units[0].state & 2); break;
                case 5: assertTrue(b.heroAI.flashTimer > 0); break;
                case 6: assertEquals(1 + (b.heroUnit.maxHp >> 2), b.heroUnit.hp); break;
            }
        }
        Actor health = b.world.pickups.createUnit(20 << 10, 20 << 10, null, b.getUnitDriver(202));
        int y = health.posY;
        Game.waitUntil(() -> health.posY > y + (20 << 10), 3000);  // out of reach, it falls
    }

    @Test
    public void theBombAndTheSpecialSpendTheirStockAndAnUnpaidRefillGrantsNothing() throws Exception {
        BattleScreen b = battle(2, 1, true);
        Game.waitUntil(() -> state(b) == 1 && b.partnerUnit != null && b.partnerUnit.mode == 2, 10000);
        Difficulty p = Difficulty.getInstance();
        p.radiationCount = 1;
        p.stormCount = 1;
        Actor shot = b.world.enemyShots.createUnit(120 << 10, 100 << 10, b.getSkin(2), b.shotDriver);
        int serial = shot.serial;
        Game.key(FIVE);
        assertEquals(0, p.radiationCount);
        assertTrue(shot.hasFlag(2) || shot.serial != serial);  // the enemy bullet became a coin
        assertTrue(b.world.pickups.count > 0);
        Game.key(ZERO);
        assertEquals(0, p.stormCount);
        assertTrue(((BossController) b.partnerUnit.behavior).attacking);                  // the partner performs its special

        Game.waitUntil(() -> !((BossController) b.partnerUnit.behavior).attacking, 20000);
        Game.key(FIVE);
        Game.pay(false);
        Game.waitUntil(() -> state(b) == 20, 2000);         // back in the shop, nothing granted
        assertEquals(0, p.radiationCount);
        Game.key(RIGHT_SOFT);
        Game.waitUntil(() -> state(b) == 1, 2000);
        Game.key(ZERO);
        Game.pay(false);
        Game.waitUntil(() -> state(b) == 20, 2000);
        assertEquals(0, p.stormCount);
    }

    private static void kill(BattleScreen b) {
        b.heroUnit.hp = 0;
        b.heroUnit.setState(2);
    }

    @Test
    public void deathOffersTheRevivePassUnpaidItEndsTheBattleWithItThePlaneFliesAgain() throws Exception {
        BattleScreen b = battle(2, 1, true);
        Game.waitUntil(() -> state(b) == 1 && b.heroUnit.mode == 2, 10000);
        Difficulty p = Difficulty.getInstance();
        int coins = p.coins;
        p.coins += 500;
        kill(b);
        Game.pay(false);
        Game.waitUntil(() -> Game.screen() instanceof MainMenuScreen, 5000);
        assertEquals(coins, p.coins);

        BattleScreen again = battle(2, 1, true);
        Game.waitUntil(() -> state(again) == 1 && again.heroUnit.mode == 2, 10000);
        kill(again);
        Game.pay(true);
        Game.waitUntil(() -> state(again) == 21, 5000);
        assertTrue(Difficulty.getInstance().purchasedPass);
        Game.key(LEFT_SOFT);
        Game.waitUntil(() -> state(again) == 1 && again.heroUnit.mode == 2, 10000);
        Game.sleep(2000);
        assertTrue(java.util.Arrays.asList(again.world.heroes.units).contains(again.heroUnit));
        int shots = again.world.heroShots.count;
        Game.waitUntil(() -> again.world.heroShots.count > shots, 5000);     // it fires
        again.heroUnit.hp = again.heroUnit.maxHp;
        again.world.enemyShots.createUnit(again.heroUnit.posX, again.heroUnit.posY, again.getSkin(2), again.shotDriver);
        Game.waitUntil(() -> again.heroUnit.hp < again.heroUnit.maxHp, 2000);   // and it can be hit

        int[][] script = (int[][]) Game.get(again, "script");       // on to the boss
        Game.set(again, "scriptPos", script.length - 1);
        again.world.tick = script[script.length - 1][0];
        long end = System.currentTimeMillis() + 60000;
        while (state(again) != 3) {
            assertTrue("no result", System.currentTimeMillis() < end);
            again.heroUnit.hp = again.heroUnit.maxHp;
            aimAtTheBoss(again);
        }
        Game.waitUntil(() -> (Integer) Game.get0(again, "resultTimer") > 130, 10000);
        kill(again);                                        // shot down as the partner leaves: revived, the stage ends
        Game.waitUntil(() -> Game.screen() instanceof GameScreen, 30000);
    }

    @Test
    public void theActivationRowUnpaidGoesBackToTheMenuPaidItUnlocksTheStage() throws Exception {
        BattleScreen b = battle(1, 1, false);
        Difficulty p = Difficulty.getInstance();
        int coins = p.coins;
        Game.pay(false);
        Game.waitUntil(() -> Game.screen() instanceof MainMenuScreen, 5000);
        assertFalse(p.purchasedWeapon);
        assertEquals(coins, p.coins);

        BattleScreen paid = battle(1, 1, false);
        Game.pay(true);
        Game.waitUntil(() -> state(paid) == 1, 5000);
        assertTrue(Difficulty.getInstance().purchasedWeapon);
        assertEquals(coins + 20000, Difficulty.getInstance().coins);
        Difficulty.init();
        assertTrue(Difficulty.getInstance().purchasedWeapon);  // saved
    }

    @Test
    public void theGamePausesOnTheLeftSoftKeyAndWhenTheMidletIsPaused() throws Exception {
        BattleScreen b = battle(2, 1, true);
        Game.waitUntil(() -> state(b) == 1, 10000);
        Game.key(LEFT_SOFT);
        Game.waitUntil(() -> state(b) == 19, 2000);
        int tick = b.world.tick;
        Game.sleep(300);
        assertEquals(tick, b.world.tick);
        Game.key(FIVE);
        Game.waitUntil(() -> state(b) == 1, 2000);

        org.microemu.MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
        assertEquals(19, state(b));
        org.microemu.MIDletBridge.getMIDletAccess(GameMIDlet.instance).startApp();
        Game.key(FIVE);
        Game.waitUntil(() -> state(b) == 1, 2000);
    }

    @Test
    public void quittingFromTheShopRestoresTheStageEntryValues() throws Exception {
        BattleScreen b = battle(2, 1, true);
        Game.waitUntil(() -> state(b) == 1, 10000);
        Difficulty p = Difficulty.getInstance();
        int coins = p.coins;
        p.coins += 700;
        Game.key(RIGHT_SOFT);
        Game.waitUntil(() -> state(b) == 20, 2000);
        for (int i = 0; i < 5; i++) {
            Game.key(DOWN);
        }
        Game.key(FIVE);
        Game.waitUntil(() -> state(b) == 30, 2000);
        Game.key(FIVE);
        Game.waitUntil(() -> Game.screen() instanceof MainMenuScreen, 2000);
        assertEquals(coins, p.coins);
    }
}
