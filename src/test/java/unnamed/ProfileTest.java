package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProfileTest {

    @Test
    public void aSavedProfileComesBackAtTheNextStartAndResetStartsAfresh() throws Exception {
        Game.toMenu(false);
        Game.deleteStores();
        Difficulty.init();
        assertEquals(10000, Difficulty.getInstance().coins);
        assertEquals(-1, Difficulty.getInstance().selectedIndex);

        Difficulty p = Difficulty.getInstance();
        p.coins = 1234;
        p.selectedIndex = 2;
        p.weaponLevels[2] = 3;
        p.supportIds[2] = 21;
        p.stage = 3;
        p.clearCount = 1;
        p.purchasedPass = true;
        Difficulty.getHero().name = GameData.characterNames[4];
        Difficulty.save();

        Difficulty.reset();
        assertEquals(10000, Difficulty.getInstance().coins);
        assertEquals(0, Difficulty.getInstance().weaponLevels[2]);
        assertEquals("", Difficulty.getHero().name);

        Difficulty.init();
        p = Difficulty.getInstance();
        assertEquals(1234, p.coins);
        assertEquals(2, p.selectedIndex);
        assertEquals(3, p.weaponLevels[2]);
        assertEquals(21, p.supportIds[2]);
        assertEquals(3, p.stage);
        assertEquals(1, p.clearCount);
        assertTrue(p.purchasedPass);
        assertEquals(GameData.characterNames[4], Difficulty.getHero().name);
    }
}
