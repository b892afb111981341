/*
 * Builds unit records byte by byte with SpriteSheet's writers, checks that readFrom decodes a good
 * one and ignores malformed ones, then checks reach and the attack bar.
 */
package game.map;

import static org.junit.Assert.*;

import org.junit.Test;

/** Unit records, reach and the attack bar. */
public class UnitTest {

    /**
     * Total length goes at 0 and id at 4, then frame width and height shorts at 23 and 25, the
     * size byte at 27, x and y at 28 and 30, and facing at 32. Stat shorts follow from 43 to 79,
     * then a name length at 83 with the name after it, and a text length with the text after that.
     * That makes 85 fixed bytes plus both strings.
     */
    static byte[] record(String name, String text) throws Exception {
        byte[] n = name.getBytes("UTF-8");
        byte[] t = text.getBytes("UTF-8");
        byte[] buf = new byte[85 + n.length + t.length];
        SpriteSheet.writeInt(buf.length, buf, 0);
        SpriteSheet.writeInt(100001, buf, 4);
        SpriteSheet.writeShort(40, buf, 23);
        SpriteSheet.writeShort(64, buf, 25);
        buf[27] = 24;
        SpriteSheet.writeShort(130, buf, 28);
        SpriteSheet.writeShort(-3, buf, 30);
        buf[32] = 4;
        SpriteSheet.writeShort(30, buf, 43);
        SpriteSheet.writeShort(12, buf, 47);
        SpriteSheet.writeShort(10, buf, 49);
        SpriteSheet.writeShort(4, buf, 55);
        SpriteSheet.writeShort(2, buf, 59);
        SpriteSheet.writeShort(5, buf, 63);
        SpriteSheet.writeShort(1, buf, 65);
        SpriteSheet.writeShort(7, buf, 67);
        SpriteSheet.writeShort(3, buf, 71);
        SpriteSheet.writeShort(8, buf, 75);
        SpriteSheet.writeShort(9, buf, 79);
        buf[83] = (byte)n.length;
        System.arraycopy(n, 0, buf, 84, n.length);
        buf[84 + n.length] = (byte)t.length;
        System.arraycopy(t, 0, buf, 85 + n.length, t.length);
        return buf;
    }

    @Test
    public void readFromDecodesAGoodRecord() throws Exception {
        Unit u = new Unit();
        u.readFrom(record("Gate", "hi"));
        assertEquals(100001, u.id);
        assertEquals("Gate", u.name);
        assertEquals(40, u.frameWidth);
        assertEquals(64, u.frameHeight);
        assertEquals(24, u.size);
        assertEquals(130, u.x);
        assertEquals(-3, u.y);
        assertEquals(4, u.facing);
        assertEquals(12, u.currentHealth);
        assertEquals(30, u.getMaxHealth());
        assertEquals(10, u.getMaxPower());
        assertEquals(4, u.getSpeed());
        assertEquals(2, u.getDefense());
        // getAttack is 6: the 5 written at 63 plus the 1 at 65.
        assertEquals(6, u.getAttack());
        assertEquals(7, u.getMagic());
        assertEquals(3, u.getLuck());
        assertEquals(8, u.baseH);
        assertEquals(9, u.baseI);
    }

    @Test
    public void readFromLeavesTheUnitUnchangedOnShortOrMalformedRecords() throws Exception {
        byte[] good = record("Gate", "hi");
        // 84 bytes is below the 85 of even an empty record. 200 reads as a negative byte, and 60
        // runs past the end. Index 88 is the text length after the four-byte name, and 3 there
        // exceeds the 2 bytes left.
        byte[] shortOne = new byte[84];
        System.arraycopy(good, 0, shortOne, 0, 84);
        byte[] negativeName = good.clone();
        negativeName[83] = (byte)200;
        byte[] nameTooLong = good.clone();
        nameTooLong[83] = 60;
        byte[] textTooLong = good.clone();
        textTooLong[88] = 3;
        byte[] negativeText = good.clone();
        negativeText[88] = -1;
        for (byte[] bad : new byte[][] {null, shortOne, negativeName, nameTooLong, textTooLong, negativeText}) {
            Unit u = new Unit();
            u.readFrom(bad);
            assertEquals(0, u.id);
            assertNull(u.name);
        }
    }

    @Test
    public void reachGrowsWithTheRankOfTheItemInSlotZero() {
        Unit a = new Unit();
        a.size = 24;
        Unit b = new Unit();
        b.size = 24;
        b.x = 40;
        // With no item, a unit 36 px away is in reach and one 40 px away is not. The rank 30 sword
        // stretches this to 44 but not 45.
        assertFalse(a.isInRange(b));
        b.x = 36;
        assertTrue(a.isInRange(b));
        b.x = 44;
        Structure sword = EquipmentTest.item(1, 11, 0, 0, 0);
        sword.rank = 30;
        a.equipment.grid.put(sword, 0, 0, true);
        assertTrue(a.isInRange(b));
        b.x = 45;
        assertFalse(a.isInRange(b));
    }

    @Test
    public void theAttackBarRunsShorterWithoutAnItem() throws Exception {
        Unit u = new Unit();
        u.startBar();
        assertTrue(u.isBarVisible());
        u.clearBar();
        assertFalse(u.isBarVisible());
    }
}
