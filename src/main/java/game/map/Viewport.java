package game.map;

/**
 * The part of the world on screen: x and y are the scroll in world pixels, offsetX and offsetY
 * where the view sits on screen.
 */
public final class Viewport {
    /**
     * A screen coordinate is the world one minus x plus offsetX.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
}
