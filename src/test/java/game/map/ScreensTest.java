/*
 * Drives the MapScreen menu with key codes. The left soft key opens MENU, DOWN moves the focus,
 * FIRE opens the focused row's screen, and the right soft key returns to MAP. On the equipment
 * screen, FIRE equips or unequips the bag's selected item, and each label starts with a mark for
 * its state. The say screen's typed text becomes the player's speech.
 */
package game.map;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Ui;

/** The menu and its screens: equipment, stats and say. */
public class ScreensTest {

    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MapScreen screen;
    Unit player;
    Graphics g;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        screen = new MapScreen(Game.loadWorld());
        player = screen.player;
        g = Image.createImage(176, 220).getGraphics();
    }

    /**
     * Row 0 opens equipment, 1 stats and 2 say; the screen it opens is painted once.
     */
    void open(int row) {
        screen.keyPressed(LEFT_SOFT);
        assertEquals(MapScreen.MENU, screen.screen);
        for (int i = 0; i < row; i++)
            screen.keyPressed(DOWN);
        screen.keyPressed(FIRE);
        screen.paint(g);
    }

    /**
     * The bag's label for the item at index, with its leading mark.
     */
    String label(int index) {
        return new String(Ui.getItemChars(screen.bag, index));
    }

    @Test
    public void theMenuPicksTheFocusedRowAndTheRightSoftKeyGoesBack() {
        open(1);
        assertEquals(MapScreen.STATS, screen.screen);
        screen.keyPressed(RIGHT_SOFT);
        assertEquals(MapScreen.MAP, screen.screen);
        // the menu opens on its first row again
        open(0);
        assertEquals(MapScreen.EQUIPMENT, screen.screen);
        screen.keyPressed(RIGHT_SOFT);
        open(2);
        assertEquals(MapScreen.SAY, screen.screen);
    }

    @Test
    public void equippingAnItemRaisesItsStatAndTakingItOffLowersIt() {
        open(0);
        Structure sword = (Structure)Ui.getSelectedData(screen.bag);
        assertEquals("Sword", sword.name);
        assertEquals(5, player.getAttack());
        screen.keyPressed(FIRE);
        assertEquals(1, sword.equipped);
        assertSame(sword, player.equipment.getItem(0));
        assertEquals(7, player.getAttack());
        // An equipped item's label starts with '*', a free one with a space, and one whose needs
        // are unmet with 'x'.
        assertEquals("*Sword", label(0));
        screen.paint(g);
        screen.keyPressed(FIRE);
        assertEquals(0, sword.equipped);
        assertEquals(5, player.getAttack());
        assertEquals(" Sword", label(0));
    }

    @Test
    public void anItemWhoseNeedsAreNotMetStaysOff() {
        open(0);
        assertEquals("xRing", label(4));
        for (int i = 0; i < 5; i++)
            screen.keyPressed(DOWN);
        Structure amulet = (Structure)Ui.getSelectedData(screen.bag);
        assertEquals("xAmulet", label(5));
        // The amulet's needs are unmet, so FIRE leaves slot 5 empty and attack at 5.
        screen.keyPressed(FIRE);
        assertEquals(0, amulet.equipped);
        assertNull(player.equipment.getItem(5));
        assertEquals(5, player.getAttack());
        // the sword's bonus meets the ring's need
        for (int i = 0; i < 5; i++)
            screen.keyPressed(UP);
        screen.keyPressed(FIRE);
        assertEquals(" Ring", label(4));
    }

    @Test
    public void theStatsScreenShowsEachStatAndScrolls() {
        open(1);
        assertEquals("Hero", new String(screen.stats.titleLabel.buffer, 0, screen.stats.titleLabel.length));
        String text = new String(screen.statsText.buffer, 0, screen.statsText.length);
        assertTrue(text, text.indexOf("Attack 5 (5+0)") >= 0);
        assertTrue(text, text.indexOf("Luck 2 (2+0)") >= 0);
        // KEY_NUM5 scrolls the stats text one line down, and KEY_NUM2 scrolls it back up.
        screen.keyPressed(Canvas.KEY_NUM5);
        assertEquals(1, screen.statsText.topLine);
        screen.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0, screen.statsText.topLine);
    }

    String speech() throws Exception {
        // speechText is private in Unit, so the test reads it through reflection.
        Field f = Unit.class.getDeclaredField("speechText");
        f.setAccessible(true);
        return (String)f.get(player);
    }

    @Test
    public void theSayFieldsTextReachesThePlayersSpeech() throws Exception {
        open(2);
        // FIRE with nothing typed returns to the map and leaves the speech null.
        screen.keyPressed(FIRE);
        assertEquals(MapScreen.MAP, screen.screen);
        assertNull(speech());
        open(2);
        // Three presses of 6 and then one of 5 type 'o' and 'j', as on a phone keypad.
        for (int i = 0; i < 3; i++)
            screen.keyPressed(Canvas.KEY_NUM6);
        screen.keyPressed(Canvas.KEY_NUM5);
        screen.paint(g);
        screen.keyPressed(FIRE);
        assertEquals(MapScreen.MAP, screen.screen);
        assertEquals("oj", speech());
    }
}
