/*
 * Plain data holder with public fields for a label, a visibility flag, size, offset and amount.
 */
package game.map;

public final class Info
{
    public String label;
    public boolean visible;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int amount;
}
