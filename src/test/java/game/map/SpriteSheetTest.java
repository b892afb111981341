/*
 * Round-trips values through SpriteSheet's big-endian writers and readers. The readers
 * sign-extend, and writeShort keeps only the low 16 bits.
 */
package game.map;

import static org.junit.Assert.*;

import org.junit.Test;

/** The big-endian codecs, negative values included. */
public class SpriteSheetTest {

    @Test
    public void shortsRoundTripAndDropHighBits() {
        byte[] buf = new byte[2];
        for (int v : new int[] {0, 1, -1, -2, 32767, -32768, 300}) {
            SpriteSheet.writeShort(v, buf, 0);
            assertEquals(v, SpriteSheet.readShort(buf[0], buf[1]));
        }
        SpriteSheet.writeShort(-2, buf, 0);
        assertArrayEquals(new byte[] {(byte)0xFF, (byte)0xFE}, buf);
        // 70000 loses its 65536 bit and reads back as 4464.
        SpriteSheet.writeShort(70000, buf, 0);
        assertEquals(70000 - 65536, SpriteSheet.readShort(buf[0], buf[1]));
    }

    @Test
    public void intsAndInt24sRoundTrip() {
        byte[] buf = new byte[5];
        for (int v : new int[] {0, -1, 123456789, -123456789, Integer.MAX_VALUE, Integer.MIN_VALUE}) {
            // Writing at offset 1 shows that the offset is honoured. readInt24 covers -8388608 to
            // 8388607, so -70000 fits.
            SpriteSheet.writeInt(v, buf, 1);
            assertEquals(v, SpriteSheet.readInt(buf[1], buf[2], buf[3], buf[4]));
        }
        for (int v : new int[] {0, -1, 8388607, -8388608, -70000}) {
            SpriteSheet.writeInt24(v, buf, 0);
            assertEquals(v, SpriteSheet.readInt24(buf[0], buf[1], buf[2]));
        }
        SpriteSheet.writeByte(-1, buf, 0);
        assertEquals((byte)0xFF, buf[0]);
    }
}
