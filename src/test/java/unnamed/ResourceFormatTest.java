package unnamed;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// The .gta archive reader, the script records inside an entry, and the .anu loader.
public class ResourceFormatTest {

    @Test
    public void gtaEntriesOpenByNameAndByIndex() throws Exception {
        InputStream byName = TextPager2.openByName("/data/t.gta", "OTH");
        ScriptReader r = new ScriptReader(byName);
        assertEquals("SCENE", r.readLine());
        assertEquals("600", r.readLine());
        r.close();
        ScriptReader first = new ScriptReader(TextPager2.openByIndex("/data/t.gta", 0));
        assertEquals("SAY", first.readLine());
        assertNull(TextPager2.openByIndex("/data/t.gta", 2));
        assertNull(TextPager2.openByName("/data/t.gta", "NONE"));
        InputStream afterALongName = TextPager2.openByName("/data/long.gta", "B");  // a name of 256 bytes comes first
        assertEquals('S', afterALongName.read());
    }

    @Test
    public void aMissingImageIsNull() {
        Game.launch();
        assertNull(new ImageCache().getImage("none.png"));
    }

    @Test
    public void scriptRecordsGroupFieldsAndEndInEof() throws Exception {
        ScriptReader r = new ScriptReader(TextPager2.openByName("/data/t.gta", "START"));
        int say = r.nextKind();
        assertEquals("SAY", r.readLine());
        assertEquals(say, r.nextKind());
        assertEquals("-1", r.readLine());
        r.skip(1);
        int go = r.nextKind();
        assertNotEquals(say, go);
        assertEquals("GOTO", r.readLine());
        assertEquals("0", r.readLine());
        assertEquals("30", r.readLine());
        assertNotEquals(go, r.nextKind());       // the blank line is skipped
        assertEquals("SCRIPTEND", r.readLine());
        assertEquals(-1, r.nextKind());
        try {
            r.readLine();
            fail("no EOFException at the end");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void anuLoadsAndPlaysItsFrames() {
        final int[] groups = new int[1];
        LevelData data = TouchButton.loadLevel("/img/t.anu", new ImageLoader() {
            public Image[] loadFrames(String path, int group) {
                groups[0]++;
                return new Image[1];
            }
        });
        assertEquals(1, groups[0]);
        assertEquals(1, data.imageSets.size());
        assertArrayEquals(new short[] {0, 0, 240, 320}, data.regionRects);
        Vector2 anim = new Vector2(data, 8, 8);
        anim.init();
        assertEquals(2, anim.frameTotal);
        anim.loopLimit = -1;
        for (int i = 0; i < 10; i++) {
            anim.step();
        }
        assertEquals(1, anim.frameIndex);   // played once, stays on the last frame
    }
}
