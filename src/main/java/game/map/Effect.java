/*
 * Draws a 3 px yellow square above a unit's head. Each draw works out its screen spot again from
 * the unit and the map's viewport, so the square follows both the unit and the scroll while it
 * climbs.
 */
package game.map;

import javax.microedition.lcdui.Graphics;

/**
 * A small mark that rises from a unit's head, 1 px every 100 ms from startTime.
 */
public final class Effect {
    public long startTime;

    private MapView map;
    private Unit unit;

    public Effect(MapView map, Unit unit) {
        this.map = map;
        this.unit = unit;
        this.startTime = System.currentTimeMillis();
    }

    public final void draw(Graphics g) {
        Viewport v = map.viewport;
        int rise = (int)((System.currentTimeMillis() - startTime) / 100);
        // The -1 centres the 3 px square on the unit's centre. After 450 ms, rise is 4, so the
        // square's top is 8 px above unit.y.
        int x = unit.getCenterX() - v.x + v.offsetX - 1;
        int y = unit.y - v.y + v.offsetY - 4 - rise;
        g.setClip(v.offsetX, v.offsetY, v.width, v.height);
        g.setColor(255, 255, 0);
        g.fillRect(x, y, 3, 3);
    }
}
