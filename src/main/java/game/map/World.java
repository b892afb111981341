package game.map;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of columns x rows tiles of 24 px, each of a type: 0 ground, 1 wall, which blocks sight,
 * and 2, on which no unit can act (MapView.isBlocked). Holds the units and the structures.
 */
public final class World {

    public static int tileRadius = 3;
    public static int tileMargin = 1;

    private int columns;
    private int rows;
    /**
     * Empty until read runs, so every tile lookup is false before then.
     */
    private byte[] tiles = new byte[0];
    private Vector units = new Vector();
    private Vector structures = new Vector();
    private IntListener view;

    /**
     * The ground tiles, 24 px each; a tile's type is its index in the sheet.
     */
    SpriteSheet tileSheet;

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    public final int getWidth() {
        // 24 px tiles: 10 columns give 240 px.
        return columns * 24;
    }

    public final int getHeight() {
        return rows * 24;
    }

    public final Vector getUnits() {
        return units;
    }

    public final Vector getStructures() {
        return structures;
    }

    /**
     * @return the unit with that id, or null
     */
    public final Unit getUnit(int id) {
        for (int i = 0; i < units.size(); i++) {
            Unit u = (Unit)units.elementAt(i);
            if (u.id == id)
                return u;
        }
        return null;
    }

    public final void setMapView(MapView view) {
        this.view = view;
    }

    /**
     * Takes the unit out of the world and tells the view.
     */
    public final void removeUnit(int id) {
        Unit u = getUnit(id);
        if (u != null) {
            units.removeElement(u);
            if (view != null)
                view.onChange(id);
        }
    }

    /**
     * @return whether the tile under the pixel x, y is of that type; false outside the world
     */
    public final boolean isTileType(int type, int x, int y) {
        // Also rejects negative coordinates, which integer division would round toward zero into
        // row or column 0.
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
            return false;
        // Row-major: pixel 50, 30 lies in row 1, column 2, index columns + 2.
        return tiles[y / 24 * columns + x / 24] == type;
    }

    /**
     * @return whether a wall lies on the straight line between the two points
     */
    public final boolean isObstructed(int x0, int y0, int x1, int y1) {
        int dx = x1 - x0, dy = y1 - y0;
        // One step per pixel along the longer axis, so no tile on the line is skipped; at least 1
        // so equal points still test their tile without dividing by zero. 0, 0 to 30, 10 takes 30
        // steps.
        int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
        for (int i = 0; i <= steps; i++) {
            // Both ends are tested, so a wall under either point counts too.
            if (isTileType(1, x0 + dx * i / steps, y0 + dy * i / steps))
                return true;
        }
        return false;
    }

    /**
     * Draws the tiles under the view that starts at viewX, viewY of the world, at screenX,
     * screenY of the screen.
     */
    public final void drawGround(Graphics g, int viewX, int viewY, int screenX, int screenY, int width, int height) {
        // Nothing is drawn without a sheet image, and zero sheet columns would divide by zero
        // below.
        if (tileSheet == null || tileSheet.image == null || tileSheet.columns == 0)
            return;
        // From the first visible tile up to the view's far edge or the world's edge, whichever
        // comes first.
        for (int r = viewY / 24; r < rows && r * 24 < viewY + height; r++) {
            for (int c = viewX / 24; c < columns && c * 24 < viewX + width; c++) {
                int type = tiles[r * columns + c];
                int sx = screenX + c * 24 - viewX;
                int sy = screenY + r * 24 - viewY;
                // Reset for each tile, since clipRect only narrows the clip further.
                g.setClip(screenX, screenY, width, height);
                g.clipRect(sx, sy, 24, 24);
                // The sheet holds 24 px cells row by row: type 5 in a sheet of 4 columns is cell
                // 1, 1, so the image shifts by 24, 24.
                g.drawImage(tileSheet.image, sx - type % tileSheet.columns * 24,
                        sy - type / tileSheet.columns * 24, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Reads unit records one after another, bytes 0-3 of each holding its length, as
     * Unit.readFrom reads them. A record that doesn't decode is skipped.
     */
    public final void readUnits(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[4];
        // The stream may end only before a record; an end inside the length or a record makes
        // readFully throw EOFException.
        while (data.read(head, 0, 1) == 1) {
            data.readFully(head, 1, 3);
            int length = SpriteSheet.readInt(head[0], head[1], head[2], head[3]);
            // The length counts its own 4 bytes, so less than 4 can't hold a record.
            if (length < 4)
                throw new IOException("bad record length " + length);
            byte[] buf = new byte[length];
            // The length bytes are copied in so readFrom gets the whole record.
            System.arraycopy(head, 0, buf, 0, 4);
            data.readFully(buf, 4, length - 4);
            Unit u = new Unit();
            u.readFrom(buf);
            // A record that decodes to no name is dropped and reading goes on.
            if (u.name == null)
                continue;
            u.setImage(SpriteFactory.image);
            u.setFrame(u.facing);
            // Order is kept: the first unit kept is the player and receives the bag lines.
            units.addElement(u);
        }
    }

    /**
     * Reads world.txt: a row of digits for each row of tiles, then a line for each structure,
     * "map" for one on the map and "bag" for one in the first unit's bag:
     * map|bag id name x y size sheetX sheetY kind typeId needMagic needLuck bonus rank tier.
     * Empty lines and lines that start with # are skipped.
     */
    public final void read(InputStream in) throws IOException {
        // The whole stream is read before decoding as UTF-8, so no character is cut between reads.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
            text.write(b);
        Vector tileRows = new Vector();
        // split drops empty pieces, so blank lines never reach the loop, and trim removes a
        // trailing \r.
        Vector lines = split(new String(text.toByteArray(), "UTF-8"), '\n');
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String)lines.elementAt(i)).trim();
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;
            // A line starting with a digit is a tile row; any other line must be a structure.
            if (Character.isDigit(line.charAt(0)))
                tileRows.addElement(line);
            else
                readStructure(line);
        }
        rows = tileRows.size();
        // The first row sets the width: longer rows are cut, shorter ones leave the rest as type
        // 0.
        columns = rows > 0 ? ((String)tileRows.elementAt(0)).length() : 0;
        tiles = new byte[columns * rows];
        for (int r = 0; r < rows; r++) {
            String row = (String)tileRows.elementAt(r);
            for (int c = 0; c < columns && c < row.length(); c++)
                tiles[r * columns + c] = (byte)(row.charAt(c) - '0');
        }
    }

    /**
     * The non-empty pieces of text between the separators.
     */
    private static Vector split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0)
                end = text.length();
            // Empty pieces are skipped, so "a  b" with two spaces gives two pieces.
            if (end > start)
                pieces.addElement(text.substring(start, end));
            start = end + 1;
        }
        return pieces;
    }

    private void readStructure(String line) throws IOException {
        Vector words = split(line, ' ');
        // Exactly 15 words, so a name can hold no space.
        if (words.size() != 15)
            throw new IOException("bad structure line: " + line);
        int[] v = new int[15];
        try {
            // Words 0 and 2 stay text; their slots in v stay 0.
            for (int i = 3; i < 15; i++)
                v[i] = Integer.parseInt((String)words.elementAt(i));
            v[1] = Integer.parseInt((String)words.elementAt(1));
        } catch (NumberFormatException e) {
            throw new IOException("bad structure line: " + line);
        }
        Structure s = new Structure();
        s.id = v[1];
        s.name = (String)words.elementAt(2);
        s.x = v[3];
        s.y = v[4];
        s.size = v[5];
        // Words 6 and 7 go into frameWidth and frameHeight.
        s.frameWidth = v[6];
        s.frameHeight = v[7];
        s.kind = v[8];
        s.typeId = v[9];
        s.needMagic = v[10];
        s.needLuck = v[11];
        s.bonus = v[12];
        s.rank = v[13];
        s.tier = v[14];
        s.setImage(SpriteFactory.image);
        // A bag line read before any unit is rejected, so readUnits must run first, as loadWorld
        // does.
        if ("map".equals(words.elementAt(0)))
            structures.addElement(s);
        else if ("bag".equals(words.elementAt(0)) && units.size() > 0)
            ((Unit)units.elementAt(0)).equipment.addItem(s);
        else
            throw new IOException("bad structure line: " + line);
    }
}
