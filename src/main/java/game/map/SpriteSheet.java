/*
 * Pairs an id with an image split into 24-pixel-wide columns, and supplies static helpers that
 * read and write big-endian signed 16-, 24- and 32-bit values in byte arrays. The read helpers
 * build the value from the low bits and then restore the sign from the top bit of the first byte;
 * the write helpers mirror that.
 */
package game.map;

import javax.microedition.lcdui.Image;

public class SpriteSheet
{
    int columns;
    Image image;
    
    private int id;

    public final int getId() { return id; }
    
    public SpriteSheet()
    {
        this.id = 0;
        this.image = null;
        this.columns = 0;
    }

    public SpriteSheet(int id, Image image)
    {
        this.image = null;
        this.columns = 0;
        this.id = id;
        setImage(image);
    }

    /**
     * A null image leaves the previous image and columns unchanged.
     */
    public final void setImage(Image image)
    {
        if(image == null) 
            return;
        this.image = image;

        int frameSize = 24; // width
        int sizeX = image.getWidth();
                    
        // Example: a 100 pixel wide image gives 4 columns; leftover width under 24 pixels is
        // dropped.
        columns = sizeX / frameSize;
    }

    public static int readShort(byte b0, byte b1)
    {
        // Example: bytes 0xFF 0xFE give 0x7FFE, 32766, and the set top bit subtracts 32768 for -2,
        // the usual two's-complement result.
        int i = (b0 & 0x7F) << 8 | b1 & 255;
        if((b0 & 0x80) == 128)
            i -= 32768;
        return i;
    }

    public static int readInt(byte b0, byte b1, byte b2, byte b3)
    {
        int i = (b0 & 0x7F) << 24 | (b1 & 255) << 16 | (b2 & 255) << 8 | b3 & 255;
        // Adding 0x80000000 sets bit 31 to match the top bit of b0.
        if((b0 & 0x80) == 128)
            i += 0x80000000;
        return i;
    }

    public static int readInt24(byte b0, byte b1, byte b2)
    {
        int i = (b0 & 0x7F) << 16 | (b1 & 255) << 8 | b2 & 255;
        // The result ranges from -8388608 to 8388607.
        if((b0 & 0x80) == 128)
            i -= 8388608;
        return i;
    }

    public static void writeShort(int i, byte buf[], int offset)
    {
        // Only the low 16 bits are written and bit 15 comes from the sign, so any value from
        // -32768 to 32767 round-trips through readShort. Example: -2 writes 0x7F and 0xFE, and the
        // sign turns the first byte into 0xFF.
        buf[offset] = (byte)(i >> 8 & 0x7F);
        buf[offset + 1] = (byte)i;
        if(i < 0)
            buf[offset] |= 0x80;
    }

    public static void writeInt(int i, byte buf[], int offset)
    {
        // Most significant byte first, mirroring readInt.
        buf[offset] = (byte)(i >> 24 & 0x7F);
        buf[offset + 1] = (byte)(i >> 16);
        buf[offset + 2] = (byte)(i >> 8);
        buf[offset + 3] = (byte)i;
        if(i < 0)
            buf[offset] |= 0x80;
    }

    public static void writeInt24(int i, byte buf[], int offset)
    {
        buf[offset] = (byte)(i >> 16 & 0x7F);
        buf[offset + 1] = (byte)(i >> 8);
        buf[offset + 2] = (byte)i;
        if(i < 0)
            buf[offset] |= 0x80;
    }

    public static void writeByte(int b, byte buf[], int offset)
    {
        // Only the low 8 bits of b are kept.
        buf[offset] = (byte)b;
    }
}
