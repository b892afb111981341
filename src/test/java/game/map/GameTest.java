/*
 * Runs the bundled world through a MapScreen the way the game does. Each test loads the world
 * again, sends raw key codes to keyPressed and paints into an off-screen 176 by 220 image. The
 * assertions pin down the bundled data (unit ids, names, tiles, the player's bag) and how the
 * screen handles moving, turning, targeting, attacking and the buff key.
 */
package game.map;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The bundled data and the map screen's keys, as the game joins them. */
public class GameTest {

    /**
     * Negative key codes that the map screen reads as the arrow keys and fire.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    World world;
    MapScreen screen;
    Unit player;
    Graphics g;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        world = Game.loadWorld();
        screen = new MapScreen(world);
        player = screen.player;
        g = Image.createImage(176, 220).getGraphics();
    }

    @Test
    public void theBundledWorldLoads() {
        int[] ids = {1, 2, 3, 4, 5, 100001, 200001};
        assertEquals(ids.length, world.getUnits().size());
        for (int i = 0; i < ids.length; i++) {
            Unit u = (Unit)world.getUnits().elementAt(i);
            assertEquals(ids[i], u.id);
            assertNotNull(u.name);
            assertNotNull(u.image);
        }
        assertSame(world.getUnit(1), player);
        assertEquals("Hero", player.name);
        assertEquals(30, world.getColumns());
        assertEquals(20, world.getRows());
        // Tiles are 24 px square, so these points are column 10 of row 3 and column 4 of row 10; a
        // point left of the map matches no type.
        assertTrue(world.isTileType(1, 10 * 24, 3 * 24));
        assertTrue(world.isTileType(2, 4 * 24, 10 * 24));
        assertTrue(screen.view.isBlocked(world.getUnit(5)));
        assertFalse(world.isTileType(0, -1, 0));
        assertEquals(2, world.getStructures().size());
        assertEquals(6, player.equipment.items.size());
        Structure sword = (Structure)player.equipment.items.elementAt(0);
        assertEquals("Sword", sword.name);
        assertEquals(1, sword.kind);
        assertEquals(30, sword.rank);
    }

    @Test
    public void aStepMovesAndTurnsThePlayerAndTheViewFollows() {
        int x = player.x, speed = player.getSpeed();
        screen.keyPressed(RIGHT);
        // One step moves the player by getSpeed pixels and turns the sprite: RIGHT gives frame 1,
        // DOWN 2, LEFT 4 and UP 0.
        assertEquals(x + speed, player.x);
        assertEquals(1, player.frame);
        int viewX = screen.view.viewport.x;
        // The steps are painted one at a time, and after twenty of them the view has scrolled
        // right of where it began.
        for (int i = 0; i < 20; i++) {
            screen.keyPressed(RIGHT);
            screen.paint(g);
        }
        assertTrue(screen.view.viewport.x > viewX);
        screen.keyPressed(DOWN);
        assertEquals(2, player.frame);
        // A hundred steps left is more than the player can walk, so x stops at 0 and the next
        // paint brings the view back to 0.
        for (int i = 0; i < 100; i++)
            screen.keyPressed(LEFT);
        assertEquals(0, player.x);
        assertEquals(4, player.frame);
        screen.paint(g);
        assertEquals(0, screen.view.viewport.x);
        screen.keyPressed(UP);
        assertEquals(0, player.frame);
    }

    @Test
    public void targetKeysPickWhatTheMapViewSays() {
        Unit rat = world.getUnit(2), wolf = world.getUnit(3);
        // The wolf is moved so that rat and wolf are the only two choices, and each number key
        // below switches from one to the other.
        wolf.x = 160;
        wolf.y = 60;
        screen.keyPressed(Canvas.KEY_STAR);
        assertSame(rat, screen.view.getTarget());
        screen.keyPressed(Canvas.KEY_NUM6);
        assertSame(wolf, screen.view.getTarget());
        screen.keyPressed(Canvas.KEY_NUM4);
        assertSame(rat, screen.view.getTarget());
        screen.keyPressed(Canvas.KEY_NUM2);
        assertSame(wolf, screen.view.getTarget());
        screen.keyPressed(Canvas.KEY_NUM8);
        assertSame(rat, screen.view.getTarget());
        screen.paint(g);
    }

    @Test
    public void anAttackOutOfReachChangesNothing() {
        Unit rat = world.getUnit(2);
        screen.keyPressed(FIRE);
        // KEY_STAR picks the rat, then five steps left take the player out of reach. The second
        // FIRE, like the first one with no target, neither hurts the rat nor sets targetId.
        screen.keyPressed(Canvas.KEY_STAR);
        for (int i = 0; i < 5; i++)
            screen.keyPressed(LEFT);
        screen.keyPressed(FIRE);
        assertEquals(6, rat.currentHealth);
        assertEquals(0, player.targetId);
        assertFalse(player.isBarVisible());
    }

    @Test
    public void anAttackInReachCostsHealthAndStartsTheBar() {
        Unit rat = world.getUnit(2);
        screen.keyPressed(Canvas.KEY_STAR);
        screen.keyPressed(FIRE);
        // The hit takes 5 - 1 = 4 off the rat's 6, leaving 2. The second FIRE comes while the
        // attack bar is still running and leaves the rat at 2.
        assertEquals(6 - (5 - 1), rat.currentHealth);
        assertEquals(rat.id, player.targetId);
        assertEquals(4, player.lastDamage);
        assertTrue(player.isBarVisible());
        screen.keyPressed(FIRE);
        assertEquals(2, rat.currentHealth);
        screen.paint(g);
    }

    @Test
    public void aDefeatRemovesTheUnitAndDropsTheTarget() {
        Unit rat = world.getUnit(2);
        // With one health left, the first hit defeats the rat: the world drops unit 2 and the view
        // loses its target.
        rat.currentHealth = 1;
        screen.keyPressed(Canvas.KEY_STAR);
        screen.keyPressed(FIRE);
        assertNull(world.getUnit(2));
        assertNull(screen.view.getTarget());
        screen.paint(g);
    }

    @Test
    public void oneBuffsThePlayer() {
        screen.keyPressed(Canvas.KEY_NUM1);
        assertTrue(player.sparkleEndTime > System.currentTimeMillis() + 2000);
        screen.paint(g);
    }
}
