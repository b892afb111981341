/*
 * JUnit tests for the Ui widget toolkit: lists, text blocks, multi-tap input fields, menu panels,
 * scroll arrows and image items. Each test builds widgets with Ui factory methods sized in
 * character cells of the shared font. It drives them through handleKey or findFlaggedSlot, passing
 * either a game action or a key code, then checks public fields and returned text. The list,
 * block, field and menu helpers build small fixtures whose sizes make truncation, wrapping and
 * scrolling easy to trace.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import game.map.Device;
import game.map.Fonts;
import game.map.SpriteFactory;

/** The toolkit's lists, text blocks, multi-tap fields, panels and scroll arrow. */
public class UiTest {

    /**
     * Font from Fonts.getFont; its charWidth and lineHeight set every fixture's size, so the
     * expected counts stay valid for any font.
     */
    Font font;

    @Before
    public void setUp() {
        // Device setup runs before the font is fetched, and again for every test.
        Device.setUp();
        font = Fonts.getFont();
    }

    /**
     * Each row gets the label "itemN" with Integer N as its data, so the selected data can be
     * checked against the selected index.
     */
    ListView list(int items) {
        // 10 characters a row, 3 rows
        ListView list = Ui.createList(0, 0, 6 + 10 * font.charWidth, 6 + 3 * font.lineHeight, 0, 0, font);
        for (int i = 0; i < items; i++)
            Ui.appendItem(list, "item" + i, Integer.valueOf(i));
        return list;
    }

    @Test
    public void listsTruncateLongLabels() {
        ListView list = list(0);
        Ui.appendItem(list, "abcdefghijkl", null);
        Ui.appendItem(list, "abcdefghij", null);
        // A 12-character label in 10 columns becomes 8 characters plus "..", exactly 10; a
        // 10-character label fits unchanged.
        assertEquals("abcdefgh..", new String(Ui.getItemChars(list, 0)));
        assertEquals("abcdefghij", new String(Ui.getItemChars(list, 1)));
        // Replacing text with setItemText applies the same truncation.
        Ui.setItemText(list, "0123456789ab".toCharArray(), 1);
        assertEquals("01234567..", new String(Ui.getItemChars(list, 1)));
    }

    @Test
    public void listSelectionScrollsTheWindowAndWrapsOnlyWhenEnabled() {
        // With 3 visible rows, selecting index 3 scrolls topRow to 1, so rows 1 to 3 show.
        ListView list = list(5);
        for (int i = 0; i < 3; i++)
            assertTrue(Ui.handleKey(list, Canvas.DOWN, 0));
        assertEquals(3, Ui.getSelectedIndex(list));
        assertEquals(1, list.topRow);
        assertEquals(Integer.valueOf(3), Ui.getSelectedData(list));
        // Without wrap, DOWN at the last item (4) leaves it selected.
        Ui.handleKey(list, Canvas.DOWN, 0);
        Ui.handleKey(list, Canvas.DOWN, 0);
        assertEquals(4, Ui.getSelectedIndex(list));
        for (int i = 0; i < 4; i++)
            Ui.handleKey(list, Canvas.UP, 0);
        assertEquals(0, list.topRow);
        // Without wrap, UP at index 0 stays at 0.
        Ui.handleKey(list, Canvas.UP, 0);
        assertEquals(0, Ui.getSelectedIndex(list));
        list.wrapAround = true;
        // With wrap, UP from 0 goes to 4 with topRow 2 (rows 2 to 4 show), and DOWN from 4 returns
        // to 0 with topRow 0.
        Ui.handleKey(list, Canvas.UP, 0);
        assertEquals(4, Ui.getSelectedIndex(list));
        assertEquals(2, list.topRow);
        Ui.handleKey(list, Canvas.DOWN, 0);
        assertEquals(0, Ui.getSelectedIndex(list));
        assertEquals(0, list.topRow);
        // The FIRE_KEY code is consumed, while an unused digit key returns false.
        assertTrue(Ui.handleKey(list, 0, ListView.FIRE_KEY));
        assertFalse(Ui.handleKey(list, 0, Canvas.KEY_NUM3));
        // An empty list reports -1 as its selected index.
        assertEquals(-1, Ui.getSelectedIndex(list(0)));
    }

    @Test
    public void theScrollArrowMovesItsList() {
        ListView list = list(3);
        // The arrow is bound to the list: UP and DOWN move the list's selection and report true,
        // FIRE is not consumed.
        Component arrow = Ui.createScrollArrow(60, 0, 8, 40, list);
        assertTrue(Ui.handleKey(arrow, Canvas.DOWN, 0));
        assertTrue(Ui.handleKey(arrow, Canvas.DOWN, 0));
        assertEquals(2, Ui.getSelectedIndex(list));
        assertTrue(Ui.handleKey(arrow, Canvas.UP, 0));
        assertEquals(1, Ui.getSelectedIndex(list));
        assertFalse(Ui.handleKey(arrow, Canvas.FIRE, 0));
    }

    /**
     * Block with 10 columns, 2 visible lines and a capacity of 64 characters.
     */
    TextItem block(String text) {
        // 10 columns, 2 lines
        return Ui.createTextBlock(0, 0, 6 + 10 * font.charWidth, 6 + 2 * font.lineHeight, text, 64, font, false);
    }

    @Test
    public void textBlocksWrapAtWordsAndScrollWithTwoAndFive() {
        TextItem item = block("hello world again");
        assertEquals(10, item.columns);
        assertEquals(2, item.visibleLines);
        // The spaces at the wrap points become '\n', so 17 characters give 3 lines.
        assertEquals("hello\nworld\nagain", new String(item.buffer, 0, item.length));
        assertEquals(3, item.lineCount);
        // KEY_NUM5 scrolls one line down; topOffset 6 is the index just after "hello\n". KEY_NUM2
        // scrolls back to 0.
        assertTrue(Ui.handleKey(item, 0, Canvas.KEY_NUM5));
        assertEquals(1, item.topLine);
        assertEquals(6, item.topOffset);
        assertTrue(Ui.handleKey(item, 0, Canvas.KEY_NUM2));
        assertEquals(0, item.topLine);
        assertEquals(0, item.topOffset);
        // The DOWN game action is not consumed by a text block.
        assertFalse(Ui.handleKey(item, Canvas.DOWN, 0));
        // a word longer than a line is cut, not moved
        TextItem longWord = block("abcdefghijklmn");
        // 14 characters with no space fill 10 columns and then 4, with no newline inserted.
        assertEquals(2, longWord.lineCount);
        assertEquals(-1, new String(longWord.buffer, 0, longWord.length).indexOf('\n'));
        // a full block with no word boundary drops all its old text for the new
        TextItem full = Ui.createTextBlock(0, 0, 6 + 10 * font.charWidth, 6 + 2 * font.lineHeight, "abcdefghij", 10, font, false);
        Ui.appendText(full, "xyz");
        assertEquals("xyz", new String(full.buffer, 0, full.length));
    }

    InputField field() {
        // One-line field holding up to 8 characters. lastKeyTime is static, so it is reset for
        // each field to keep multi-tap timing from leaking between tests.
        InputField field = Ui.createTextField(0, 30, 6 + 10 * font.charWidth, 6 + font.lineHeight, 8, font, 0);
        field.focused = true;
        InputField.lastKeyTime = 0;
        return field;
    }

    @Test
    public void multiTapCyclesCommitsOnAnotherKeyAndDeletes() {
        InputField field = field();
        // A repeated tap on the same key cycles the pending character in place, from "a" to "b".
        Ui.handleKey(field, 0, Canvas.KEY_NUM2);
        assertEquals("a", Ui.getText(field));
        Ui.handleKey(field, 0, Canvas.KEY_NUM2);
        assertEquals("b", Ui.getText(field));
        // A different key commits "b" and starts a pending "j"; the caret is still 1 because the
        // pending character sits at the caret.
        Ui.handleKey(field, 0, Canvas.KEY_NUM5);
        assertEquals("bj", Ui.getText(field));
        assertEquals(1, field.caret);
        // the row of 1 has two characters: the third tap is back at the first
        Ui.handleKey(field, 0, Canvas.KEY_NUM1);
        Ui.handleKey(field, 0, Canvas.KEY_NUM1);
        Ui.handleKey(field, 0, Canvas.KEY_NUM1);
        assertEquals("bj ", Ui.getText(field));
        // KEY_STAR and code -8 both delete; once the field is empty, getText returns null.
        Ui.handleKey(field, 0, Canvas.KEY_STAR);
        assertEquals("bj", Ui.getText(field).trim());
        Ui.handleKey(field, 0, -8);
        assertEquals("b", Ui.getText(field));
        Ui.handleKey(field, 0, Canvas.KEY_STAR);
        assertNull(Ui.getText(field));
        // UP is not consumed by a single-line field.
        assertFalse(Ui.handleKey(field, Canvas.UP, 0));
    }

    @Test
    public void aPendingCharacterIsCommittedWhenItsTimeRunsOut() {
        InputField field = field();
        Ui.handleKey(field, 0, Canvas.KEY_NUM4);
        assertTrue(field.keyPending);
        // Moving lastKeyTime back 1000 ms makes the pending character time out; drawing the field
        // commits it and advances the caret to 1.
        InputField.lastKeyTime -= 1000;
        Ui.drawWidget(Image.createImage(176, 220).getGraphics(), field, true);
        assertFalse(field.keyPending);
        assertEquals(1, field.caret);
        Ui.handleKey(field, 0, Canvas.KEY_NUM4);
        // After the commit, the same key starts a new "g" instead of cycling to "h".
        assertEquals("gg", Ui.getText(field));
    }

    @Test
    public void numericFieldsWriteDigitsAtOnce() {
        InputField field = field();
        field.numeric = true;
        // In numeric mode each tap writes its digit at once with no cycling, so the caret ends at
        // 3.
        Ui.handleKey(field, 0, Canvas.KEY_NUM1);
        Ui.handleKey(field, 0, Canvas.KEY_NUM1);
        Ui.handleKey(field, 0, Canvas.KEY_NUM7);
        assertEquals("117", Ui.getText(field));
        assertEquals(3, field.caret);
        // LEFT moves the caret to 2; KEY_STAR then removes a '1', leaving "17".
        Ui.handleKey(field, Canvas.LEFT, 0);
        Ui.handleKey(field, 0, Canvas.KEY_STAR);
        assertEquals("17", Ui.getText(field));
        // line end on the second row of a 10-column field
        field = Ui.createTextField(0, 30, 6 + 10 * font.charWidth, 6 + 3 * font.lineHeight, 30, font, 0);
        field.numeric = true;
        // 14 digits fill the first row (10) and 4 on the second; two LEFTs leave the caret at 12,
        // and the line end is 14.
        for (int i = 0; i < 14; i++)
            Ui.handleKey(field, 0, Canvas.KEY_NUM1);
        Ui.handleKey(field, Canvas.LEFT, 0);
        Ui.handleKey(field, Canvas.LEFT, 0);
        Ui.moveCursorLineEnd(field);
        assertEquals(14, field.caret);
    }

    Panel menu() {
        // Three labelled rows, with focus on row 0.
        Panel panel = Ui.createChildPanel(0, 0, 1, 2, 2, 3, font);
        Ui.setSlotLabel(panel, "One", 0, false, false);
        Ui.setSlotLabel(panel, "Two", 1, false, false);
        Ui.setSlotLabel(panel, "Three", 2, false, false);
        Ui.focusSlot(panel, 0);
        return panel;
    }

    @Test
    public void menuRowsStackAndShareTheWidestWidth() {
        Panel panel = menu();
        // Rows are lineHeight + 2 apart; the height is a 3 px margin above and below plus three
        // rows, and every row shares the width of the widest label.
        int row = font.lineHeight + 2;
        assertEquals(row, panel.children[1].y - panel.children[0].y);
        assertEquals(row, panel.children[2].y - panel.children[1].y);
        assertEquals(panel.children[2].width, panel.children[0].width);
        assertEquals(2 * 3 + 3 * row, panel.height);
        // Centering in 176×220 puts x at (176 - width) / 2, and the first child follows 3 px below
        // the panel top.
        Ui.centerIn(panel, 0, 0, 176, 220);
        assertEquals((176 - panel.width) / 2, panel.x);
        assertEquals(panel.y + 3, panel.children[0].y);
    }

    @Test
    public void panelFocusMovesAndWrapsAndFirePicksTheFocusedRowOnce() {
        Panel panel = menu();
        // Movement keys return -1 while moving focus (DOWN takes it from 0 to 1); FIRE returns the
        // focused slot.
        assertEquals(-1, Ui.findFlaggedSlot(panel, Canvas.DOWN, 0));
        assertEquals(1, Ui.getFocusedSlot(panel));
        assertTrue(panel.children[1].focused);
        assertFalse(panel.children[0].focused);
        assertEquals(1, Ui.findFlaggedSlot(panel, Canvas.FIRE, 0));
        assertEquals(-1, Ui.findFlaggedSlot(panel, 0, Canvas.KEY_NUM9));
        // Two UPs from row 1 reach 0 and then wrap to 2; TextItem.FIRE_KEY also picks the focused
        // slot.
        Ui.findFlaggedSlot(panel, Canvas.UP, 0);
        Ui.findFlaggedSlot(panel, Canvas.UP, 0);
        assertEquals(2, Ui.getFocusedSlot(panel));
        assertEquals(2, Ui.findFlaggedSlot(panel, 0, TextItem.FIRE_KEY));
        // a hidden row is skipped
        Ui.setSlotChecked(panel, 0, false, false);
        Ui.findFlaggedSlot(panel, Canvas.DOWN, 0);
        assertEquals(1, Ui.getFocusedSlot(panel));
        // With focus cleared to -1, FIRE picks nothing.
        Ui.focusSlot(panel, -1);
        assertEquals(-1, Ui.findFlaggedSlot(panel, Canvas.FIRE, 0));
    }

    @Test
    public void aKeyTakenByOneUnfocusableChildStaysTaken() {
        Panel panel = menu();
        ListView list = list(3);
        Component arrow = Ui.createScrollArrow(60, 0, 8, 40, list);
        TextItem text = block("hello");
        arrow.focusable = false;
        text.focusable = false;
        // Four slots: two menu rows, then the unfocusable arrow and text block.
        Panel wide = Ui.createPanel(0, 0, 100, 100, 4);
        Ui.setSlot(wide, panel.children[0], 0);
        Ui.setSlot(wide, panel.children[1], 1);
        Ui.setSlot(wide, arrow, 2);
        Ui.setSlot(wide, text, 3);
        Ui.focusSlot(wide, 0);
        // DOWN is taken by the arrow, which moves the list to 1, and focus stays on slot 0.
        assertTrue(Ui.handlePanelKey(wide, Canvas.DOWN, 0));
        assertEquals(1, Ui.getSelectedIndex(list));
        assertEquals(0, Ui.getFocusedSlot(wide));
    }

    @Test
    public void factoriesKeepTheirPlacement() {
        // The factory keeps the x given to it.
        assertEquals(7, Ui.createList(7, 9, 60, 40, 0, 0, font).x);
        // the player's strip starts 40 px down the sheet
        ImageItem item = Ui.createImageItem(10, 10, 24, 24, 0, 40, SpriteFactory.image);
        Image screen = Image.createImage(176, 220);
        // Pixel (12,12) lies inside the 24×24 item placed at (10,10); the mask drops alpha before
        // the colour is compared.
        Ui.drawWidget(screen.getGraphics(), item, true);
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, 12, 12, 1, 1);
        assertEquals(0x2040FF, px[0] & 0xFFFFFF);
    }
}
