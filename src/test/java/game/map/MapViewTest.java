/*
 * Exercises MapView on small in-memory worlds. world() turns rows of tile characters into text
 * that World.read parses, and unit() adds 24 px units with 10 health to the world's list. The
 * viewport holds the scroll position and screen offset, and render moves it after the player.
 * findTarget, findNextTarget and takeTarget work on the view's current target, and canTarget
 * decides whether an attack may go ahead.
 */
package game.map;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The camera, the target searches, canTarget and the target's removal. */
public class MapViewTest {

    Graphics g;

    @Before
    public void setUp() {
        Device.setUp();
        g = Image.createImage(176, 220).getGraphics();
    }

    /**
     * Missing rows and columns are padded with '0', so world(30, 20) with no lines is a 30 by 20
     * map of '0' tiles, 720 by 480 px.
     */
    static World world(int columns, int rows, String... lines) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < columns; c++)
                row.append(r < lines.length && c < lines[r].length() ? lines[r].charAt(c) : '0');
            text.append(row).append('\n');
        }
        World w = new World();
        w.read(new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
        return w;
    }

    static Unit unit(World w, int id, int x, int y) {
        Unit u = new Unit();
        u.id = id;
        u.name = "u" + id;
        u.size = 24;
        u.x = x;
        u.y = y;
        u.health = 10;
        u.currentHealth = 10;
        u.setImage(SpriteFactory.image);
        w.getUnits().addElement(u);
        return u;
    }

    @Test
    public void theCameraScrollsOnlyPastTheDeadZoneAndStopsAtTheEdges() throws Exception {
        World w = world(30, 20);
        Unit p = unit(w, 1, 100, 100);
        // The view starts centred on the unit's centre at 112, 112: x is 112 - 88 = 24 and y is
        // 112 - 100 = 12.
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        assertEquals(24, v.viewport.x);
        assertEquals(12, v.viewport.y);
        // the zone is 29 px each side of the centre: a centre at 117 px into the view stays put
        p.x = 129;
        v.render(g, false);
        assertEquals(24, v.viewport.x);
        p.x = 140;
        v.render(g, false);
        // At x 140 the centre is 152, past the zone, so the view moves just far enough to leave it
        // 29 px right of the middle: 152 - 88 - 29 = 35.
        assertEquals(152 - 88 - 29, v.viewport.x);
        // A centre at 22 would need a negative scroll, so x clamps to 0. At 700, 460 the scroll
        // clamps to the far edges, 720 - 176 and 480 - 200.
        p.x = 10;
        v.render(g, false);
        assertEquals(0, v.viewport.x);
        p.x = 700;
        p.y = 460;
        v.render(g, false);
        assertEquals(720 - 176, v.viewport.x);
        assertEquals(480 - 200, v.viewport.y);
    }

    @Test
    public void aWorldSmallerThanTheScreenIsCentred() throws Exception {
        World w = world(5, 4);
        Unit p = unit(w, 1, 90, 70);
        // 5 by 4 tiles is 120 by 96 px, smaller than the view, so the viewport shrinks to the
        // world and stays at scroll 0, 0. offsetX is (176 - 120) / 2 = 28, and offsetY is half the
        // spare 104 px plus a further 20.
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        assertEquals(120, v.viewport.width);
        assertEquals(96, v.viewport.height);
        assertEquals(28, v.viewport.offsetX);
        assertEquals(20 + 52, v.viewport.offsetY);
        assertEquals(0, v.viewport.x);
        assertEquals(0, v.viewport.y);
    }

    @Test
    public void findTargetTakesTheNearestOtherUnitUnlessItsKindIsSkipped() throws Exception {
        World w = world(30, 20);
        Unit p = unit(w, 1, 100, 100);
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        assertNull(v.findTarget(true, true, true, false));
        Unit npc = unit(w, 2, 150, 100);
        assertSame(npc, v.findTarget(true, true, true, false));
        assertSame(npc, v.getTarget());
        v.takeTarget();
        // After takeTarget, unit 2 does not turn up again with either last flag, and the view has
        // no target.
        assertNull(v.findTarget(true, true, true, true));
        assertNull(v.getTarget());
        // Id 100001 counts as a structure: the default flags skip it, and clearing the second flag
        // finds it.
        Unit structure = unit(w, 100001, 120, 100);
        assertNull(v.findTarget(true, true, true, false));
        assertSame(structure, v.findTarget(true, false, true, false));
        w.getUnits().removeElement(structure);
        v.takeTarget();
        unit(w, 200001, 100, 80);
        assertNull(v.findTarget(true, true, true, false));
        // with the player not skipped, the player is the nearest
        assertSame(p, v.findTarget(false, true, true, false));
    }

    @Test
    public void findNextTargetStepsToNeighboursAndWrapsAround() throws Exception {
        World w = world(30, 20);
        Unit p = unit(w, 1, 60, 150);
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        assertNull(v.findNextTarget(1, true, true, true, false));
        // a, b and c lie left to right at x 40, 90 and 140. From the player at 60, 150, a is
        // nearest, with squared distance 20² + 90² = 8500 against 11300 for c and 13000 for b.
        Unit a = unit(w, 2, 40, 60);
        Unit b = unit(w, 3, 90, 40);
        Unit c = unit(w, 4, 140, 80);
        // no target yet: the nearest
        assertSame(a, v.findNextTarget(1, true, true, true, false));
        // Direction 1 walks a, b, c and wraps back to a. 4 from a wraps to c, and 0 walks the same
        // way as 1. 2 from c gives b, and 3 from b keeps b.
        assertSame(b, v.findNextTarget(1, true, true, true, false));
        assertSame(c, v.findNextTarget(1, true, true, true, false));
        assertSame(a, v.findNextTarget(1, true, true, true, false));
        assertSame(c, v.findNextTarget(4, true, true, true, false));
        assertSame(a, v.findNextTarget(0, true, true, true, false));
        assertSame(b, v.findNextTarget(0, true, true, true, false));
        assertSame(c, v.findNextTarget(0, true, true, true, false));
        assertSame(b, v.findNextTarget(2, true, true, true, false));
        assertSame(b, v.findNextTarget(3, true, true, true, false));
    }

    @Test
    public void findNextTargetKeepsTheTargetWhenTheNextIsOfASkippedKind() throws Exception {
        World w = world(30, 20);
        Unit p = unit(w, 1, 60, 150);
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        Unit a = unit(w, 2, 40, 60);
        unit(w, 200001, 90, 60);
        v.findNextTarget(1, true, true, true, false);
        // The next unit, 50 px right of a, is of a skipped kind, so the call keeps a. Clearing the
        // middle two flags then reaches it.
        assertSame(a, v.findNextTarget(1, true, true, true, false));
        assertEquals(200001, v.findNextTarget(1, true, false, false, false).id);
        // a target outside the view gives null and stays chosen
        Unit object = v.getTarget();
        // The player's centre at 72 clamps the scroll to 0, so x 600 is beyond the 176 px the view
        // shows.
        object.x = 600;
        assertNull(v.findNextTarget(4, true, true, true, false));
        assertSame(object, v.getTarget());
    }

    @Test
    public void canTargetNeedsReachSightOpenGroundAndNoRunningBar() throws Exception {
        // Row 4 has a '1' at column 5 (x 120 to 143), and row 8 has a '2' at column 0 (from y
        // 192). The player starts in column 2 of row 4.
        World w = world(30, 20, "", "", "", "", "0000010", "", "", "", "2");
        Unit p = unit(w, 1, 48, 96);
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        Unit near = unit(w, 2, 80, 96);
        assertTrue(v.canTarget(near, true));
        assertFalse(v.canTarget(null, true));
        Unit far = unit(w, 3, 92, 96);
        // near is 32 px away and in reach; far at 44 px is out of reach until the rank 30 sword
        // sits in slot 0.
        assertFalse(v.canTarget(far, true));
        Structure sword = EquipmentTest.item(1, 11, 0, 0, 0);
        sword.rank = 30;
        p.equipment.grid.put(sword, 0, 0, true);
        assertTrue(v.canTarget(far, true));
        Unit behindWall = unit(w, 4, 120, 96);
        p.x = 84;
        assertTrue(p.isInRange(behindWall));
        // behindWall stands on the '1' tile itself. From x 84 it is 36 px away and in range, yet
        // canTarget refuses it.
        assertFalse(v.canTarget(behindWall, true));
        Unit onWater = unit(w, 5, 0, 190);
        p.x = 20;
        p.y = 160;
        assertTrue(p.isInRange(onWater));
        // onWater's 24 px body runs from y 190 into row 8, where the '2' is. It is in range but
        // still refused.
        assertFalse(v.canTarget(onWater, true));
        p.x = 48;
        p.y = 96;
        p.startBar();
        // A running bar blocks canTarget only while the second argument is true.
        assertFalse(v.canTarget(near, true));
        assertTrue(v.canTarget(near, false));
    }

    @Test
    public void removingTheTargetFromTheWorldDropsIt() throws Exception {
        World w = world(30, 20);
        Unit p = unit(w, 1, 100, 100);
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        Unit a = unit(w, 2, 130, 100);
        Unit b = unit(w, 3, 160, 100);
        // a at 30 px is nearer than b at 60 px, so a becomes the target. Removing b keeps it,
        // while removing a clears it and sets the target id back to 0.
        v.findTarget(true, true, true, false);
        w.removeUnit(b.id);
        assertSame(a, v.getTarget());
        w.removeUnit(a.id);
        assertNull(v.getTarget());
        assertNull(w.getUnit(a.id));
        assertEquals(0, v.getTargetId());
    }

    @Test
    public void unitMarksFollowTheScrolledView() throws Exception {
        World w = world(30, 20);
        Unit p = unit(w, 1, 300, 200);
        MapView v = new MapView(w, p, 0, 0, 176, 200);
        Image screen = Image.createImage(176, 220);
        Graphics sg = screen.getGraphics();
        sg.setColor(0);
        sg.fillRect(0, 0, 176, 220);
        // Turns the health bar on for 5000 ms, with 5 of 10 health left.
        p.healthBarTimer.activate(true, 5000);
        p.currentHealth = 5;
        p.paint(sg, v.viewport);
        // the health bar: 4 px in from the unit and 4 px above it, half red
        int x = p.x - v.viewport.x + v.viewport.offsetX + 4;
        int y = p.y - v.viewport.y + v.viewport.offsetY - 4;
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, x, y, 1, 1);
        // getRGB puts alpha in the top byte, so only the colour bits are compared. 15 px further
        // along the row is past the red part and still shows the black fill.
        assertEquals(0xFF0000, px[0] & 0xFFFFFF);
        screen.getRGB(px, 0, 1, x + 15, y, 1, 1);
        assertEquals(0x000000, px[0] & 0xFFFFFF);
    }
}
