/*
 * Builds, lays out, drives and paints a small set of MIDP Canvas widgets through static methods
 * over shared Component objects, whose integer kind selects the behavior: 0 box, 1 scrolling text
 * block, 2 input field, 3 image, 4 label, 5 panel of slots, 6 list, 7 scroll arrow. Factories set
 * geometry and colors, and layout methods then derive columns, visible lines and child offsets.
 * handleKey routes a key press by kind; a panel passes it to its focused child before moving
 * focus. drawWidget paints by kind and recurses into panel children. Text is kept in a fixed char
 * buffer that insertChars word-wraps by writing '\n' into it, with lineCount, topLine and
 * topOffset describing the scroll window read by drawText and the scroll methods. Multi-tap entry
 * reads glyphTable, which initGlyphs must fill before alphabetic keys or the entry popup do
 * anything.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ui {
    // Multi-tap character rows: 0-9 for the digit keys, 10 for '#'.
    private static char[][] glyphTable = null;
    /**
     * A single saved color and clip rectangle, written by saveGraphics and read by
     * restoreGraphics; there is only one slot, so a second save before the matching restore
     * replaces the first.
     */
    private static int savedColor = 0;
    private static int savedClipX = 0;
    private static int savedClipY = 0;
    private static int savedClipWidth = 0;
    private static int savedClipHeight = 0;
    /**
     * Top-left corner of the hint bar that drawInputField paints; resetLayout puts it at 0,0.
     */
    private static int originX = 0;
    private static int originY = 0;
    /**
     * Caps the width applyText gives a label and sets the width of the hint bar; resetLayout
     * replaces the default of 96.
     */
    private static int maxWidth = 96;
    /**
     * Hold a mirrorColors child's own border and fill colors while drawWidget paints it with its
     * panel's colors, so they can be put back afterwards.
     */
    private static int savedBorderColor = 0;
    private static int savedFocusColor = 0;
    private static int savedFillColor = 0;
    /**
     * Defaults that every factory except createImageItem passes to setColors; setDefaultColors
     * changes them, which affects only widgets created after that call.
     */
    private static int borderColor = 0xCCCCCC;
    private static int fillColor = 0xFFFFFF;
    private static int bevelStyle = 0;
    private static int focusColor = 0x999999;
    /**
     * Scratch values shared by drawInputField, drawArrow, drawWidget, drawText and drawList; each
     * method assigns what it reads, and one field can hold different quantities in different
     * methods, such as drawY holding an x coordinate in drawWidget and a row index in drawList.
     */
    private static int drawX;
    private static int drawY;
    private static int drawSpan;
    private static int textX;
    private static int textY;
    private static int lineY;
    private static int lineHeight;
    private static int charSpacing;
    private static int glyphSpan;
    private static int glyphCount;
    private static int glyphIndex;
    private static int scrollShift;
    private static int glyphRow;
    private static int stepIndex;
    private static int visibleEnd;
    private static int barEnd;
    private static int loopIndex;
    /**
     * Scratch slot for the child under test in focusSlot and handlePanelKey; handlePanelKey sets
     * it back to null before returning.
     */
    private static Component activeChild = null;
    /**
     * The focused field and the current time, read once per drawWidget call so that the blink
     * toggle and the popup choice both test the same instant.
     */
    private static long nowMillis = 0L;
    private static InputField activeField = null;
    /**
     * Hint shown in the bar by drawInputField when the caller passes no hint of its own.
     */
    private static char[] helpHint = "* = DEL  0 = SPACE".toCharArray();

    /**
     * Draws the multi-tap popup, a strip of every character on the last pressed key with the
     * current candidate highlighted, just above the field, then the hint bar at originX, originY.
     * With hintOnly set, only the hint bar is drawn. Nothing is drawn unless graphics, field and
     * glyphTable are all non-null.
     */
    private static void drawInputField(Graphics graphics, InputField field, boolean hintOnly, char[] hint) {
        if (graphics != null && field != null && glyphTable != null) {
            // Half the field's extra height is the top inset, which centers the glyph row inside a
            // bar that is lineHeight + extraHeight tall.
            lineY = field.extraHeight / 2;
            lineHeight = field.font.lineHeight + field.extraHeight;
            if (!hintOnly) {
                // The popup is two pixels taller than the hint bar and its text one pixel lower;
                // the same two steps are undone once the popup is done, so the hint bar keeps the
                // base height.
                lineHeight += 2;
                ++lineY;
                drawX = field.x;
                // The popup sits directly above the field: its bottom edge is the field's top.
                drawY = field.y - lineHeight;
                drawSpan = field.width;
                graphics.setClip(drawX, drawY, drawSpan, lineHeight);
                graphics.setColor(field.backColor);
                graphics.fillRect(drawX, drawY, drawSpan, lineHeight);
                // The popup appears only for digit keys and pound; star, or any other key, returns
                // here, which also leaves out the hint bar.
                if (field.lastKey == Canvas.KEY_STAR || (field.lastKey < Canvas.KEY_NUM0 || field.lastKey > Canvas.KEY_NUM9) && field.lastKey != Canvas.KEY_POUND) {
                    return;
                }

                // Digit keys choose rows 0 to 9 by their offset from KEY_NUM0, and pound chooses
                // row 10, the same rows handleKey writes from.
                if (field.lastKey != Canvas.KEY_POUND) {
                    glyphRow = field.lastKey - Canvas.KEY_NUM0;
                } else {
                    glyphRow = 10;
                }

                glyphSpan = field.font.charWidth + field.cellGap;
                glyphCount = glyphTable[glyphRow].length;
                // The candidate index wraps with the same modulo handleKey uses, so the highlight
                // always matches the character in the buffer.
                glyphIndex = field.tapIndex % glyphCount;
                // Scrolling is needed only when the row is wider than the popup. Example: drawSpan
                // 40 and glyphSpan 8 leave (40-4)/8 = 4 visible cells; with 9 glyphs and tapIndex
                // 5 the shift is 5 + 2 - 4 = 3, and a negative result means the candidate already
                // shows, so the shift stays 0.
                if (glyphSpan * glyphCount <= drawSpan || (scrollShift = glyphIndex + 2 - (drawSpan - 4) / glyphSpan) < 0) {
                    scrollShift = 0;
                }

                charSpacing = field.font.charWidth + field.cellGap;
                // textY here is an x offset inside the popup: with the example above, (5 - 3) × 8
                // + 2 = 18 pixels from the left edge.
                textY = (glyphIndex - scrollShift) * charSpacing + 2;
                graphics.setClip(drawX + textY, drawY, field.font.charWidth, lineHeight);
                graphics.setColor(field.cellColor);
                graphics.fillRect(drawX + textY, drawY, field.font.charWidth, lineHeight);
                // The whole row is drawn over the highlighted cell, starting at the scroll shift
                // and with the field's cell gap between glyphs.
                field.font.drawGlyphs(graphics, glyphTable[glyphRow], drawX + 2, drawY + lineY, drawSpan - 4, lineHeight, scrollShift, field.cellGap);
                // Restores the base bar height and text inset for the hint bar drawn next.
                lineHeight -= 2;
                --lineY;
            }

            // The hint bar is positioned by originX, originY and maxWidth rather than by the
            // field.
            drawX = originX;
            drawY = originY;
            drawSpan = maxWidth;
            graphics.setClip(drawX, drawY, drawSpan, lineHeight);
            graphics.setColor(field.backColor);
            graphics.fillRect(drawX, drawY, drawSpan, lineHeight);
            if (hint != null) {
                field.font.drawChars(graphics, hint, drawX + 2, drawY + lineY, drawSpan, lineHeight);
            } else {
                field.font.drawChars(graphics, helpHint, drawX + 2, drawY + lineY, drawSpan, lineHeight);
            }

        }
    }

    /**
     * Draws a filled triangle in color by stacking five lines that each shrink by one pixel at
     * both ends: 9 wide and 5 deep for directions 0 and 2, 5 wide and 9 tall for 1 and any other
     * value. The clip is narrowed to the triangle's box and then the caller's color and clip are
     * restored.
     */
    public static void drawArrow(Graphics graphics, int direction, int x, int y, int size, int color) {
        saveGraphics(graphics);
        graphics.setColor(color);
        switch(direction) {
            // Direction 0 points up: the 9-pixel base lies on y, centered on x, and the tip is 4
            // pixels higher.
            case 0:
                glyphSpan = 9;
                glyphCount = 5;
                textY = x - glyphSpan / 2;
                lineY = y;
                graphics.setClip(textY, lineY - glyphCount + 1, glyphSpan, glyphCount);

                for(scrollShift = 0; scrollShift < 5; ++scrollShift) {
                    graphics.drawLine(textY + scrollShift, lineY - scrollShift, textY + glyphSpan - scrollShift - 1, lineY - scrollShift);
                }
                break;
            // Direction 1 points right: the 9-pixel base is the column at x, centered on y, and
            // the tip is 4 pixels to the right.
            case 1:
                glyphSpan = 5;
                glyphCount = 9;
                textY = x;
                lineY = y - glyphCount / 2;
                graphics.setClip(textY, lineY, glyphSpan, glyphCount);

                for(scrollShift = 0; scrollShift < 5; ++scrollShift) {
                    graphics.drawLine(textY + scrollShift, lineY + scrollShift, textY + scrollShift, lineY + glyphCount - scrollShift - 1);
                }
                break;
            // Direction 2 points down: the base lies on y and the tip is 4 pixels lower.
            case 2:
                glyphSpan = 9;
                glyphCount = 5;
                textY = x - glyphSpan / 2;
                lineY = y;
                graphics.setClip(textY, lineY, glyphSpan, glyphCount);

                for(scrollShift = 0; scrollShift < 5; ++scrollShift) {
                    graphics.drawLine(textY + scrollShift, lineY + scrollShift, textY + glyphSpan - scrollShift - 1, lineY + scrollShift);
                }
                break;
            // Any other direction points left: the base is the column at x and the tip is 4 pixels
            // to the left.
            default:
                glyphSpan = 5;
                glyphCount = 9;
                textY = x;
                lineY = y - glyphCount / 2;
                graphics.setClip(textY - glyphSpan + 1, lineY, glyphSpan, glyphCount);

                for(scrollShift = 0; scrollShift < 5; ++scrollShift) {
                    graphics.drawLine(textY - scrollShift, lineY + scrollShift, textY - scrollShift, lineY + glyphCount - scrollShift - 1);
                }
        }

        restoreGraphics(graphics);
    }

    /**
     * Puts the hint-bar origin at 0,0 and sets maxWidth to width, which later applyText calls use
     * as their width cap.
     */
    public static void resetLayout(int x, int y, int width, int height) {
        originX = 0;
        originY = 0;
        maxWidth = width;
    }

    /**
     * Records the current color and clip into the single saved slot; call restoreGraphics before
     * saving again.
     */
    public static void saveGraphics(Graphics graphics) {
        savedColor = graphics.getColor();
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
    }

    public static void restoreGraphics(Graphics graphics) {
        graphics.setColor(savedColor);
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Sets the four values that later factories hand to setColors for new widgets.
     */
    public static void setDefaultColors(int border, int fill, int bevel, int focus) {
        borderColor = border;
        fillColor = fill;
        bevelStyle = bevel;
        focusColor = focus;
    }

    /**
     * Derives how many character columns and text lines fit inside the item's border and padding.
     * Example: width 60, border 1, padding 2 and charWidth 6 give (60 - 2 - 4) / 6 = 9 columns. A
     * null font leaves both values as they were.
     */
    public static void layoutText(TextItem item, Font font) {
        if (font != null) {
            item.columns = (item.width - 2 * item.borderWidth - 2 * item.padding) / font.charWidth;
            // The +1 lets a box one pixel short of a whole line still count it: inner height 29
            // with lineHeight 10 gives (29 + 1) / 10 = 3 lines.
            item.visibleLines = (item.height - 2 * item.borderWidth - 2 * item.padding + 1) / font.lineHeight;
        }

    }

    /**
     * rowSpacing is the extra spacing between rows, and indent is the left indent used for the
     * icon.
     */
    private static void layoutList(ListView list, Font font) {
        // A null font skips the size computations but still re-truncates labels against the
        // existing maxLabelLength and re-clamps the selection below.
        if (font != null) {
            list.rowSpacing = list.rowGap;
            // With icons, row spacing grows so that each row is at least iconHeight pixels high.
            if (list.hasIcons && list.font.lineHeight + list.rowSpacing < list.iconHeight) {
                list.rowSpacing = list.iconHeight - list.font.lineHeight;
            }

            // Label width is what remains after border, padding and the icon indent. Example:
            // width 96, border 1, padding 2, indent 12 and charWidth 6 give (96 - 2 - 4 - 12) / 6
            // = 13 characters.
            list.maxLabelLength = (list.width - 2 * list.borderWidth - 2 * list.padding - list.indent) / font.charWidth;
            // A row takes the font's line height plus the row spacing, so with lineHeight 10,
            // spacing 4 and inner height 60 the list shows 60 / 14 = 4 rows.
            list.visibleRows = (list.height - 2 * list.borderWidth - 2 * list.padding) / (font.lineHeight + list.rowSpacing);
        }

        for(int i = 0; i < list.children.size(); ++i) {
            Binding binding;
            // Longer labels are cut to maxLabelLength - 2 characters plus "..", giving exactly
            // maxLabelLength. This needs maxLabelLength of at least 2.
            if ((binding = (Binding)list.children.elementAt(i)) != null && binding.key.length() > list.maxLabelLength) {
                binding.key = binding.key.substring(0, list.maxLabelLength - 2);
                binding.key = binding.key + "..";
            }
        }

        // visibleRows may have changed, so the selection and topRow are clamped again to keep the
        // selected row in view.
        setSelectedIndex(list, list.selectedIndex);
    }

    /**
     * A kind 0 box has no content: handleKey ignores it and drawWidget paints only its border and
     * fill.
     */
    public static Component createBox(int x, int y, int width, int height) {
        Component box;
        (box = new Component()).kind = 0;
        box.x = x;
        box.y = y;
        box.width = width;
        box.height = height;
        setColors(box, borderColor, fillColor, bevelStyle, focusColor);
        return box;
    }

    /**
     * Creates a kind 1 text block whose buffer holds at most capacity characters. With autoScroll
     * set, each insert scrolls so that the last line stays visible. handleKey scrolls it with the
     * raw key codes for 2 and 5.
     */
    public static TextItem createTextBlock(int x, int y, int width, int height, String text, int capacity, Font font, boolean autoScroll) {
        TextItem item;
        (item = new TextItem()).font = font;
        item.kind = 1;
        item.x = x;
        item.y = y;
        item.width = width;
        item.height = height;
        item.capacity = capacity;
        item.autoScroll = autoScroll;
        // Columns must be known before any text is added, because insertChars wraps at
        // item.columns.
        layoutText(item, font);
        item.buffer = new char[capacity];

        // The unused part of the buffer is kept as spaces; clearText and the delete paths put
        // spaces back in the same way.
        for(int i = 0; i < capacity; ++i) {
            item.buffer[i] = ' ';
        }

        appendText(item, text);
        setColors(item, borderColor, fillColor, bevelStyle, focusColor);
        return item;
    }

    /**
     * Creates a kind 3 image item. A width or height of 0 takes the image's own size. anchorX and
     * offsetY shift the image left and up inside the item's clip, so a sub-rectangle of a larger
     * image can be shown.
     */
    public static ImageItem createImageItem(int x, int y, int width, int height, int anchorX, int offsetY, Image image) {
        ImageItem item;
        (item = new ImageItem()).kind = 3;
        item.x = x;
        item.y = y;
        item.image = image;
        if (height == 0 && image != null) {
            height = image.getHeight();
        }

        if (width == 0 && image != null) {
            width = image.getWidth();
        }

        item.width = width;
        item.height = height;
        item.anchorX = anchorX;
        item.anchorY = offsetY;
        // A color of -1 tells drawWidget to skip that border or fill, so the image is drawn with
        // nothing painted behind it.
        setColors(item, -1, -1, -1, -1);
        item.borderWidth = 0;
        item.padding = 0;
        item.focusable = false;
        return item;
    }

    /**
     * Creates a kind 6 list starting with the first row selected and at the top. Row spacing
     * begins at rowGap and grows only when icons need more height.
     */
    public static ListView createList(int x, int y, int width, int height, int rowGap, int indent, Font font) {
        ListView list;
        (list = new ListView()).kind = 6;
        list.font = font;
        list.x = x;
        list.y = y;
        list.width = width;
        list.height = height;
        list.rowGap = rowGap;
        list.rowSpacing = rowGap;
        list.selectedIndex = 0;
        list.topRow = 0;
        list.indent = indent;
        layoutList(list, font);
        setColors(list, borderColor, fillColor, bevelStyle, focusColor);
        return list;
    }

    /**
     * Replaces the list's size, gap and indent and recomputes its rows; labels already cut by an
     * earlier layout stay cut.
     */
    public static void setListGeometry(ListView list, int width, int height, int rowGap, int indent) {
        list.width = width;
        list.height = height;
        list.rowGap = rowGap;
        list.rowSpacing = rowGap;
        list.indent = indent;
        layoutList(list, list.font);
    }

    /**
     * Enables row icons of the given size by adding their width to the indent. If icons were
     * already on, the old width is first taken back out. Example: indent 4 with a 10-pixel icon
     * gives 14; setting a 12-pixel icon afterwards returns to 4 and then gives 16.
     */
    public static void setItemIconSize(ListView list, int iconWidth, int iconHeight) {
        if (list.hasIcons) {
            list.hasIcons = false;
            list.indent -= list.iconWidth;
            list.rowSpacing = list.rowGap;
            layoutList(list, list.font);
        }

        list.hasIcons = true;
        list.iconWidth = iconWidth;
        list.iconHeight = iconHeight;
        list.indent += iconWidth;
        layoutList(list, list.font);
    }

    /**
     * Attaches the handler that drawList asks to paint the icon for one row; nothing changes
     * unless icons are enabled and index is below the row count.
     */
    public static void setItemListener(ListView list, int index, Handler handler) {
        if (list.hasIcons && index < list.children.size()) {
            Binding binding = (Binding)list.children.elementAt(index);
            binding.handler = handler;
        }

    }

    /**
     * Labels longer than maxLabelLength are truncated the same way as in layoutList.
     */
    public static boolean appendItem(ListView list, char[] text, Object value) {
        return appendItem(list, new String(text), value, null);
    }

    /**
     * Adds a row whose label is cut to maxLabelLength with a ".." ending, keeping value and the
     * icon handler with it. The result is always true.
     */
    public static boolean appendItem(ListView list, String text, Object value, Handler handler) {
        if (text.length() > list.maxLabelLength) {
            text = text.substring(0, list.maxLabelLength - 2);
            text = text + "..";
        }

        Binding binding = new Binding(text, value, handler);
        list.children.addElement(binding);
        return true;
    }

    public static boolean appendItem(ListView list, String text, Object value) {
        return appendItem(list, text, value, null);
    }

    /**
     * Inserts a row at index with no icon handler given; elementAt rules apply to index, so it
     * must lie between 0 and the row count. selectedIndex is not adjusted, so it now refers to
     * whichever row moved into that position.
     */
    public static boolean insertItem(ListView list, String text, Object value, int index) {
        if (text.length() > list.maxLabelLength) {
            text = text.substring(0, list.maxLabelLength - 2);
            text = text + "..";
        }

        Binding binding = new Binding(text, value);
        list.children.insertElementAt(binding, index);
        return true;
    }

    /**
     * Empties the list and returns both the selection and the scroll position to the first row.
     */
    public static void clearItems(ListView list) {
        list.children.removeAllElements();
        list.selectedIndex = 0;
        list.topRow = 0;
    }

    /**
     * Synchronized on the same class lock as drawList, so a removal cannot happen while a list is
     * being painted. An out-of-range index, or an empty list, does nothing.
     */
    public static synchronized void deleteItem(ListView list, int index) {
        if (list.children.size() != 0 && index >= 0 && index < list.children.size()) {
            list.children.removeElementAt(index);
            // Only a selection that fell off the end is moved: with 5 rows and row 4 selected,
            // deleting row 2 leaves 4 rows, so the selection becomes row 3.
            if (list.selectedIndex >= list.children.size()) {
                if (list.children.size() > 0) {
                    setSelectedIndex(list, list.children.size() - 1);
                } else {
                    setSelectedIndex(list, 0);
                }
            }
        }

    }

    /**
     * Clamps the index to the items, then slides the first visible row (topRow) just far enough
     * that the index falls inside the window of visibleRows rows.
     */
    public static void setSelectedIndex(ListView list, int index) {
        // An empty list resets only selectedIndex; topRow keeps its value until rows are added.
        if (list.children.size() == 0) {
            list.selectedIndex = 0;
        } else {
            if (index >= list.children.size()) {
                index = list.children.size() - 1;
            } else if (index < 0) {
                index = 0;
            }

            while(index < list.topRow) {
                --list.topRow;
            }

            // Example: visibleRows 4, topRow 0 and index 6 move topRow to 3, so rows 3 to 6 are
            // shown with the selection on the last of them.
            while(list.topRow + list.visibleRows - 1 < index) {
                ++list.topRow;
            }

            list.selectedIndex = index;
        }
    }

    /**
     * Returns -1 for an empty list, so a stored selectedIndex of 0 is not mistaken for a real row.
     */
    public static int getSelectedIndex(ListView list) {
        return list.children.size() > 0 ? list.selectedIndex : -1;
    }

    /**
     * Moves down, scrolling the window when needed. At the end the selection wraps to the top only
     * when wrapAround is set.
     */
    private static void selectNext(ListView list) {
        // Example: visibleRows 4, topRow 0 and selection 3 moving to 4 advance topRow to 1, so row
        // 4 becomes the bottom visible row.
        if (list.selectedIndex + 1 < list.children.size()) {
            int lastVisible = list.visibleRows - 1;
            int next = list.selectedIndex + 1;

            while(list.topRow + lastVisible < next) {
                ++list.topRow;
            }

            ++list.selectedIndex;
        } else if (list.wrapAround) {
            list.topRow = 0;
            list.selectedIndex = 0;
        }

    }

    /**
     * Moves the selection up one row, pulling topRow up with it when the row leaves the window; at
     * the first row it wraps to the last row only when wrapAround is set.
     */
    private static void selectPrevious(ListView list) {
        if (list.selectedIndex - 1 >= 0) {
            --list.selectedIndex;

            while(list.topRow > list.selectedIndex) {
                --list.topRow;
            }
        } else if (list.wrapAround) {
            // Wrapping to the bottom shows the last page: 10 rows with visibleRows 4 give topRow 6
            // and selection 9. A list of one row stays where it is.
            int lastVisible = list.visibleRows - 1;
            int last;
            if ((last = list.children.size() - 1) > 0) {
                list.topRow = last - lastVisible;
                if (list.topRow < 0) {
                    list.topRow = 0;
                }

                list.selectedIndex = last;
            }
        }

    }

    /**
     * Returns the value bound to the selected row, or null for an empty list or a null row.
     */
    public static Object getSelectedData(ListView list) {
        Binding binding;
        return list.children.size() <= 0 || (binding = (Binding)list.children.elementAt(list.selectedIndex)) == null ? null : binding.value;
    }

    /**
     * Returns a new char array holding the selected row's label, or null when the list is empty.
     */
    public static char[] getSelectedChars(ListView list) {
        String text;
        return (text = getItemText(list, list.selectedIndex)) == null ? null : text.toCharArray();
    }

    /**
     * Range-checked lookup: a null list, a missing vector or an index outside 0 to size-1 all give
     * null.
     */
    public static Object getItemData(ListView list, int index) {
        Binding binding;
        return list == null || list.children == null || index < 0 || index >= list.children.size() || (binding = (Binding)list.children.elementAt(index)) == null ? null : binding.value;
    }

    public static char[] getItemChars(ListView list, int index) {
        String text;
        return (text = getItemText(list, index)) == null ? null : text.toCharArray();
    }

    /**
     * Checks only that the list is non-empty, so callers pass an index already within range.
     */
    private static String getItemText(ListView list, int index) {
        Binding binding;
        return list.children == null || list.children.size() <= 0 || (binding = (Binding)list.children.elementAt(index)) == null ? null : binding.key;
    }

    /**
     * Replaces a row's value; invalid lists, indexes or rows are ignored.
     */
    public static void setItemData(ListView list, Object value, int index) {
        Binding binding;
        if (list != null && list.children != null && index >= 0 && index < list.children.size() && (binding = (Binding)list.children.elementAt(index)) != null) {
            binding.value = value;
        }

    }

    /**
     * Replaces a row's label, cutting it to maxLabelLength with ".." as appendItem does; invalid
     * lists, indexes or rows are ignored.
     */
    public static void setItemText(ListView list, char[] text, int index) {
        Binding binding;
        if (list != null && list.children != null && index >= 0 && index < list.children.size() && (binding = (Binding)list.children.elementAt(index)) != null) {
            String label;
            if ((label = new String(text)).length() > list.maxLabelLength) {
                label = label.substring(0, list.maxLabelLength - 2);
                label = label + "..";
            }

            binding.key = label;
        }

    }

    /**
     * Empties the item through clearText or clearField, depending on kind, and then gives it a new
     * 32-character buffer.
     */
    public static void resizeTextBuffer(TextItem item, int requestedSize) {
        char[] oldBuffer = item.buffer;
        if (item.kind != 2) {
            clearText(item);
        } else {
            clearField((InputField)item);
        }

        // Clearing writes spaces into the same array that oldBuffer refers to, so the used part
        // comes across as spaces, and length stays 0 after the copy.
        item.capacity = 32;
        item.buffer = new char[32];

        for(int i = 0; i < 32; ++i) {
            if (i < oldBuffer.length) {
                item.buffer[i] = oldBuffer[i];
            } else {
                item.buffer[i] = ' ';
            }
        }

    }

    /**
     * Creates a kind 2 input field: one line counted, unfocused, with autoScroll off and a buffer
     * of capacity spaces. handleKey edits it only while it is focusable.
     */
    public static InputField createTextField(int x, int y, int width, int height, int capacity, Font font, int mode) {
        InputField field;
        (field = new InputField()).kind = 2;
        field.font = font;
        field.x = x;
        field.y = y;
        field.focused = false;
        field.width = width;
        field.height = height;
        field.capacity = capacity;
        field.autoScroll = false;
        layoutText(field, font);
        field.buffer = new char[capacity];

        for(int i = 0; i < capacity; ++i) {
            field.buffer[i] = ' ';
        }

        // Cursor color defaults to light grey until the caller replaces it.
        field.cursorColor = 0xCCCCCC;
        field.lineCount = 1;
        setColors(field, borderColor, fillColor, bevelStyle, focusColor);
        return field;
    }

    /**
     * Creates a kind 4 label sized by applyText to its text. With mirrorColors set, a panel paints
     * it using the panel's colors instead of its own.
     */
    public static TextItem createLabel(int x, int y, String text, Font font, boolean mirrorColors) {
        TextItem label;
        (label = new TextItem()).kind = 4;
        label.font = font;
        label.mirrorColors = mirrorColors;
        label.x = x;
        label.y = y;
        applyText(label, text, false);
        setColors(label, borderColor, fillColor, bevelStyle, focusColor);
        return label;
    }

    /**
     * Creates a label with no border or padding that focusSlot skips and handleKey ignores; with
     * transparent set, every color is -1, so only the text is drawn.
     */
    public static TextItem createStaticLabel(int x, int y, String text, Font font, boolean transparent) {
        TextItem label;
        (label = new TextItem()).kind = 4;
        label.font = font;
        label.mirrorColors = false;
        label.x = x;
        label.y = y;
        label.padding = 0;
        label.borderWidth = 0;
        label.focusable = false;
        label.interactive = false;
        applyText(label, text, false);
        if (transparent) {
            setColors(label, -1, -1, -1, -1);
        } else {
            setColors(label, borderColor, fillColor, bevelStyle, focusColor);
        }

        return label;
    }

    /**
     * Relabels an item through applyText, which also turns it into kind 4 and resizes it to fit.
     */
    public static void setText(TextItem item, String text, boolean keepRightEdge) {
        applyText(item, text, keepRightEdge);
    }

    /**
     * Creates a kind 7 arrow pair that forwards up and down to target when target is a list;
     * drawWidget draws an up and a down triangle centered in it.
     */
    public static Component createScrollArrow(int x, int y, int width, int height, Component target) {
        Component arrow;
        (arrow = new Component()).kind = 7;
        arrow.x = x;
        arrow.y = y;
        arrow.width = width;
        arrow.height = height;
        arrow.owner = target;
        setColors(arrow, borderColor, fillColor, bevelStyle, focusColor);
        return arrow;
    }

    /**
     * Turns the item into a kind 4 label sized to text. The width fits the longest line, capped at
     * maxWidth; the height fits the line count and grows again if wrapping adds lines. The buffer
     * is reallocated to the exact text length and refilled through appendText.
     */
    public static void applyText(TextItem item, String text, boolean keepRightEdge) {
        item.kind = 4;
        int oldWidth = item.width;
        int lines = 1;
        int longest = 0;
        int run = 0;
        // A null text is shown as "-", so a label always has at least one character.
        if (text == null) {
            text = "-";
        }

        int i;
        // Each line's '\n' counts toward its length: "ab\ncde" gives runs of 3 and 3, so longest
        // is 3 and lines is 2.
        for(i = 0; i < text.length(); ++i) {
            ++run;
            if (text.charAt(i) == '\n') {
                if (run > longest) {
                    longest = run;
                }

                ++lines;
                run = 0;
            }
        }

        if (run > longest) {
            longest = run;
        }

        // Example: longest 3, charWidth 6, border 1 and padding 2 give 3 × 6 + 2 + 4 = 24 pixels,
        // unless that exceeds maxWidth.
        item.width = longest * item.font.charWidth + 2 * item.borderWidth + 2 * item.padding;
        if (item.width > maxWidth) {
            item.width = maxWidth;
        }

        item.height = lines * item.font.lineHeight + 2 * item.borderWidth + 2 * item.padding;
        layoutText(item, item.font);
        // Capacity equals the text length, so appending more later makes insertChars drop
        // characters from the front.
        item.capacity = text.length();
        item.buffer = null;
        // The old buffer is released and a collection requested before the new array is allocated.
        System.gc();
        item.buffer = new char[item.capacity];

        for(i = 0; i < item.capacity; ++i) {
            item.buffer[i] = ' ';
        }

        // insertChars appends at length and column, so the wrap state must start from zero before
        // the text is added.
        item.autoScroll = false;
        item.length = 0;
        item.column = 0;
        item.topLine = 0;
        item.topOffset = 0;
        item.lineCount = 0;
        appendText(item, text);
        // If maxWidth cut the width, wrapping produced more lines than the text had, and each
        // extra line adds one line height.
        if (item.lineCount > lines) {
            item.height += (item.lineCount - lines) * item.font.lineHeight;
        }

        layoutText(item, item.font);
        // Keeps the right edge in place when the width changes: an old width of 40 and a new width
        // of 52 move x left by 12.
        if (keepRightEdge && item.width != oldWidth) {
            i = item.width - oldWidth;
            item.x -= i;
        }

    }

    /**
     * Returns the outer width for the current column count.
     */
    private static int measureTextWidth(TextItem item) {
        return item.columns * item.font.charWidth + 2 * (item.padding + item.borderWidth);
    }

    /**
     * Creates a kind 5 panel with slots empty child slots and no border or padding. DOWN or RIGHT
     * moves focus forward and UP or LEFT moves it back.
     */
    public static Panel createPanel(int x, int y, int width, int height, int slots) {
        Panel panel;
        (panel = new Panel()).kind = 5;
        panel.x = x;
        panel.y = y;
        panel.width = width;
        panel.height = height;
        panel.borderWidth = 0;
        panel.padding = 0;
        panel.children = new Component[slots];

        for(int i = 0; i < panel.children.length; ++i) {
            panel.children[i] = null;
        }

        panel.keyNextA = Canvas.DOWN;
        panel.keyNextB = Canvas.RIGHT;
        panel.keyPrevA = Canvas.UP;
        panel.keyPrevB = Canvas.LEFT;
        setColors(panel, borderColor, fillColor, bevelStyle, focusColor);
        return panel;
    }

    /**
     * Empties every slot and sets focus to -1, which makes handlePanelKey return false until a
     * slot is focused again.
     */
    public static void clearPanel(Panel panel) {
        if (panel.children != null) {
            for(int i = 0; i < panel.children.length; ++i) {
                panel.children[i] = null;
            }
        }

        panel.focusedSlot = -1;
    }

    /**
     * Shrinks the slot array to one slot that keeps the old slot 0, or stays empty if there was
     * none, and pulls focus back to slot 0 if it was further on.
     */
    public static void trimPanelSlots(Panel panel, int slots) {
        if (panel.children != null) {
            Component[] trimmed = new Component[1];
            int count;
            if (panel.children.length > 1) {
                count = 1;
            } else {
                count = panel.children.length;
            }

            System.arraycopy(panel.children, 0, trimmed, 0, count);
            panel.children = null;
            panel.children = trimmed;
            if (panel.focusedSlot > 0) {
                focusSlot(panel, 0);
            }
        }

    }

    /**
     * Children keep their coordinates relative to the panel: x and y hold the relative position
     * plus shiftX and shiftY. Here each offset is removed, the panel's current inner origin
     * becomes the new offset, and it is added back, so moving the panel moves every child. The
     * title is placed first and the children start below it.
     */
    private static void layoutPanel(Panel panel) {
        if (panel.children == null) {
            return;
        }

        int left = panel.x + panel.borderWidth + panel.padding;
        int top = panel.y + panel.borderWidth + panel.padding;
        if (panel.titleLabel != null) {
            // Taking off the old shift first gives titleBottom in panel-relative terms.
            panel.titleLabel.x -= panel.titleLabel.shiftX;
            panel.titleLabel.y -= panel.titleLabel.shiftY;
            int titleBottom = panel.titleLabel.y + panel.titleLabel.height + 1;
            panel.titleLabel.shiftX = left;
            panel.titleLabel.shiftY = top;
            panel.titleLabel.x += left;
            panel.titleLabel.y += top;
            // Example: a panel at 10,20 with border 1 and padding 2 has its inner origin at 13,23;
            // a title at relative y 0 with height 12 gives titleBottom 13, so children shift to
            // 13,36.
            top += titleBottom;
        }

        for(int i = 0; i < panel.children.length; ++i) {
            if (panel.children[i] != null) {
                panel.children[i].x -= panel.children[i].shiftX;
                panel.children[i].y -= panel.children[i].shiftY;
                panel.children[i].shiftX = left;
                panel.children[i].shiftY = top;
                panel.children[i].x += left;
                panel.children[i].y += top;
                // A child with a negative relative y is pulled down to the top of the content
                // area.
                if (panel.children[i].y < panel.children[i].shiftY) {
                    panel.children[i].y = panel.children[i].shiftY;
                }
            }
        }

    }

    /**
     * Sizes the panel from its children's relative right and bottom edges plus the title height
     * and both insets. Example: furthest right 40, bottom 30 and border + padding 3 give 46 × 36.
     */
    public static void measurePanel(Panel panel, boolean growWidth, boolean reserved) {
        int maxRight = 0;
        int maxBottom = 0;
        int titleHeight = 0;
        if (panel.titleLabel != null) {
            titleHeight = panel.titleLabel.y - panel.titleLabel.shiftY + panel.titleLabel.height + 1;
        }

        for(int i = 0; i < panel.children.length; ++i) {
            if (panel.children[i] != null) {
                int right = panel.children[i].x - panel.children[i].shiftX + panel.children[i].width;
                int bottom = panel.children[i].y - panel.children[i].shiftY + titleHeight + panel.children[i].height;
                if (right > maxRight) {
                    maxRight = right;
                }

                if (bottom > maxBottom) {
                    maxBottom = bottom;
                }
            }
        }

        maxRight += 2 * (panel.padding + panel.borderWidth);
        maxBottom += 2 * (panel.padding + panel.borderWidth);
        // The width only grows unless growWidth is set, while the height is always replaced.
        if (maxRight > panel.width || growWidth) {
            panel.width = maxRight;
        }

        panel.height = maxBottom;
    }

    /**
     * Moves focus to slot, clearing the old child's focused flag. When that slot is empty or not
     * focusable, the search goes on in the direction of travel and focuses the first focusable
     * child it finds. -1 removes focus; any other out-of-range slot is treated as slot 0.
     */
    public static void focusSlot(Panel panel, int slot) {
        while(true) {
            if (panel.children != null) {
                int previous = panel.focusedSlot;
                // The previous focus loses its flag before anything else, so even a failed search
                // leaves no stale focused child.
                if (panel.focusedSlot >= 0 && panel.focusedSlot < panel.children.length && panel.children[panel.focusedSlot] != null) {
                    panel.children[panel.focusedSlot].focused = false;
                }

                if (slot >= 0 && slot < panel.children.length) {
                    panel.focusedSlot = slot;
                    int step;
                    if (panel.children[panel.focusedSlot] != null && panel.children[panel.focusedSlot].focusable) {
                        panel.children[panel.focusedSlot].focused = true;
                        return;
                    }

                    // Search forward when moving ahead (or wrapping to the start), backward otherwise.
                    if (slot >= previous && (slot != panel.children.length - 1 || previous != 0) || previous == panel.children.length - 1 && slot == 0) {
                        // Forward search tries the slots after slot with wraparound: with 4 slots,
                        // slot 2 empty and slot 3 focusable, moving from 1 to 2 lands on 3.
                        for(step = 1; step < panel.children.length; ++step) {
                            if ((activeChild = panel.children[(panel.focusedSlot + step) % panel.children.length]) != null && activeChild.focusable) {
                                activeChild.focused = true;
                                panel.focusedSlot = (panel.focusedSlot + step) % panel.children.length;
                                break;
                            }
                        }
                    } else {
                        // Backward search tries the slots before slot with wraparound: moving from
                        // 0 back to 3 checks 2, 1 and then 0.
                        step = slot;

                        for(int tried = 1; tried < panel.children.length; ++tried) {
                            if (--step < 0) {
                                step = panel.children.length - 1;
                            }

                            if ((activeChild = panel.children[step]) != null && activeChild.focusable) {
                                activeChild.focused = true;
                                panel.focusedSlot = step;
                                break;
                            }
                        }
                    }
                    // If no slot is focusable, focusedSlot keeps the requested slot even though
                    // nothing there is flagged as focused.
                    break;
                }

                if (slot == -1) {
                    panel.focusedSlot = -1;
                    break;
                }

                // Restarts the loop with slot 0, so an out-of-range request behaves like a request
                // for the first slot.
                slot = 0;
                continue;
            }
            break;
        }

    }

    public static int getFocusedSlot(Panel panel) {
        return panel.focusedSlot;
    }

    /**
     * Puts child into slot and converts its x, y from panel-relative to screen coordinates by the
     * same shift scheme layoutPanel uses, below any title. A null child just empties the slot.
     */
    public static void setSlot(Panel panel, Component child, int slot) {
        if (panel.children == null) {
            return;
        }

        int titleHeight = 0;
        if (slot < panel.children.length && slot >= 0) {
            panel.children[slot] = child;
            if (child != null) {
                panel.children[slot].slotIndex = slot;
                if (panel.titleLabel != null) {
                    titleHeight = panel.titleLabel.y - panel.titleLabel.shiftY + panel.titleLabel.height + 1;
                }

                // Example: a panel at 10,20 with inset 3 and a 13-pixel title shifts a child at
                // relative 0,0 to 13,36.
                int inset = panel.borderWidth + panel.padding;
                child.x -= child.shiftX;
                child.y -= child.shiftY;
                child.shiftX = panel.x + inset;
                child.shiftY = panel.y + inset + titleHeight;
                child.x += child.shiftX;
                child.y += child.shiftY;
            }
        }

        if (slot >= 0) {
            // Storing into the focused slot refocuses it, so the new child gets the focused flag,
            // or the search moves on when the new child cannot take focus.
            if (slot == panel.focusedSlot) {
                focusSlot(panel, slot);
            }
        }

    }

    /**
     * Sets or replaces the panel's centered title, built as a kind 1 text block with transparent
     * colors, and lays the children out again below it.
     */
    public static void setPanelTitle(Panel panel, String title, Font font, int reserved) {
        int titleWidth = font.charWidth * title.length();
        int titleHeight = font.lineHeight + 2;
        if (titleWidth > panel.width) {
            int maxChars = (panel.width - 2 * panel.padding - 2 * panel.borderWidth) / font.charWidth;
            // Titles wider than the panel are cut to fit with a ".." ending; this needs room for
            // at least two characters.
            title = title.substring(0, maxChars - 2) + "..";
        }

        // The title's x is relative to the panel's inner area: inner width 80 and title width 30
        // give 40 - 15 = 25.
        int titleX = (panel.width - 2 * (panel.borderWidth + panel.padding)) / 2 - titleWidth / 2;
        if (panel.titleLabel == null) {
            // The title block has autoScroll set, so its last line stays in view.
            panel.titleLabel = createTextBlock(titleX, 0, titleWidth, titleHeight, title, title.length(), font, true);
            setColors(panel.titleLabel, -1, -1, -1, -1);
        } else {
            clearText(panel.titleLabel);
            panel.titleLabel.capacity = title.length();
            // Reuses the existing title block with a buffer sized to the new title; the old array
            // is released before the new one is allocated.
            panel.titleLabel.buffer = null;
            System.gc();
            panel.titleLabel.buffer = new char[title.length()];
            panel.titleLabel.width = titleWidth;
            panel.titleLabel.height = titleHeight;
            setPosition(panel.titleLabel, titleX, 0);
        }

        // The title is kind 1, so setInset takes the re-wrap path, and with zero insets the text
        // gets the label's full width.
        setInset(panel.titleLabel, 0, 0);
        replaceText(panel.titleLabel, title);
        // Zero offsets mean layoutPanel subtracts nothing and then adds the panel's inner origin
        // to the relative title position.
        panel.titleLabel.shiftX = 0;
        panel.titleLabel.shiftY = 0;
        layoutPanel(panel);
    }

    /**
     * Passes the key to the panel, then returns the first slot whose item was activated, clearing
     * its flag so that the same press is reported once. Every non-null slot is cast to TextItem,
     * so the panel must hold only text items. -1 means the key was not handled or nothing was
     * activated.
     */
    public static int findFlaggedSlot(Panel panel, int action, int keyCode) {
        if (handlePanelKey(panel, action, keyCode)) {
            for(int slot = 0; slot < panel.children.length; ++slot) {
                TextItem item = (TextItem)panel.children[slot];
                if (item != null && item.activated) {
                    item.activated = false;
                    return slot;
                }
            }
        }

        return -1;
    }

    /**
     * Creates a panel meant to be filled by setSlotLabel rows, with font and gap setting each
     * row's height.
     */
    public static Panel createChildPanel(int x, int y, int border, int padding, int gap, int slots, Font font) {
        Panel panel;
        (panel = createPanel(0, 0, font.charWidth, 2 * (padding + border), slots)).width = 2 * (border + padding);
        // The size is reduced to the insets alone before setInset, because setInset caps the
        // border at half the width and the padding at what remains: border 1 and padding 2 give a
        // 6 × 6 panel and both values pass unchanged.
        panel.height = 2 * (border + padding);
        setInset(panel, border, padding);
        panel.font = font;
        panel.gap = gap;
        return panel;
    }

    /**
     * Shows text as the label row in slot, treating the panel as a vertical menu of rows
     * lineHeight + gap tall. A new or re-shown row grows the panel and pushes later slots down.
     * The panel widens to the widest label, or the label stretches to the panel's inner width.
     */
    public static void setSlotLabel(Panel panel, String text, int slot, boolean alignRight, boolean growUpward) {
        if (panel != null && panel.children != null && panel.font != null && slot < panel.children.length && slot >= 0) {
            int added = 0;
            int relayout = 0;
            int rowHeight = panel.font.lineHeight + panel.gap;
            int visibleBefore = 0;

            int i;
            for(i = 0; i < slot; ++i) {
                if (panel.children[i] != null && panel.children[i].visible) {
                    ++visibleBefore;
                }
            }

            // A row's y counts only the visible slots before it: lineHeight 10 and gap 4 give
            // 14-pixel rows, so slot 2 after two visible slots sits at relative y 28.
            int rowY = visibleBefore * rowHeight;
            TextItem label;
            if (panel.children[slot] == null) {
                label = createLabel(0, rowY, text, panel.font, false);
                // setInset resizes a kind 4 label to a single line with padding gap/2 on every
                // side, so with an even gap the label is exactly one row tall: 10 + 2 × 2 = 14.
                setInset(label, 0, panel.gap / 2);
                setSlot(panel, label, slot);
                added = 1;
            } else {
                label = (TextItem)panel.children[slot];
                if (text != null) {
                    applyText(label, text, false);
                } else {
                    // A null text keeps the current text and only recomputes the width from its
                    // columns.
                    label.width = measureTextWidth(label);
                }

                // An existing label is placed directly in screen coordinates at its row, without
                // changing its stored offsets.
                label.y = panel.y + rowY + panel.borderWidth + panel.padding;
                if (!label.visible) {
                    label.visible = true;
                    label.focusable = true;
                    label.interactive = true;
                    added = 1;
                }
            }

            // Only a new or re-shown row changes the panel's height and pushes later slots down by
            // one row.
            if (added != 0) {
                panel.height += rowHeight;

                for(i = slot + 1; i < panel.children.length; ++i) {
                    if (panel.children[i] != null) {
                        panel.children[i].y += rowHeight;
                    }
                }

                // With growUpward, the panel moves up by the row it gained, so its bottom edge
                // stays put, and the children are laid out again.
                if (growUpward) {
                    panel.y -= rowHeight;
                    relayout = 1;
                }
            }

            int innerWidth;
            // A label wider than the panel widens the panel and gives every visible row that
            // width; a narrower label is stretched to the inner width, so all rows highlight at
            // the same width.
            if ((innerWidth = panel.width - 2 * (panel.borderWidth + panel.padding)) < label.width) {
                panel.width = label.width + 2 * (panel.borderWidth + panel.padding);

                for(i = 0; i < panel.children.length; ++i) {
                    if (panel.children[i] != null && panel.children[i].visible) {
                        panel.children[i].width = label.width;
                    }
                }
            } else if (innerWidth > label.width) {
                label.width = innerWidth;
            }

            if (relayout != 0) {
                layoutPanel(panel);
            }

        }
    }

    /**
     * Hides the visible label in slot, the reverse of setSlotLabel: the panel narrows to the
     * widest remaining label, shrinks by one row, and later slots move up. shiftRight keeps the
     * right edge and shiftDown keeps the bottom edge. Every other visible slot is measured as a
     * TextItem.
     */
    public static void setSlotChecked(Panel panel, int slot, boolean shiftRight, boolean shiftDown) {
        if (panel != null && panel.children != null && panel.font != null && slot < panel.children.length && slot >= 0) {
            int relayout = 0;
            if (panel.children[slot] != null && panel.children[slot].visible) {
                // Starting at 1 keeps the panel at least one pixel wider than its insets when no
                // other row is visible.
                int widest = 1;

                for(int i = 0; i < panel.children.length; ++i) {
                    if (panel.children[i] != null && panel.children[i].visible && i != slot) {
                        int width;
                        if (widest < (width = measureTextWidth((TextItem)panel.children[i]))) {
                            widest = width;
                        }
                    }
                }

                int panelWidth;
                // Example: a 60-pixel panel with inset 3 and widest row 40 shrinks to 46; with
                // shiftRight it also moves right by 14.
                if ((panelWidth = widest + 2 * (panel.padding + panel.borderWidth)) < panel.width) {
                    if (shiftRight) {
                        panel.x += panel.width - panelWidth;
                        relayout = 1;
                    }

                    panel.width = panelWidth;

                    for(int i = 0; i < panel.children.length; ++i) {
                        if (panel.children[i] != null && panel.visible && i != slot) {
                            panel.children[i].width = widest;
                        }
                    }
                }

                int rowHeight = panel.font.lineHeight + panel.gap;
                // Later slots move up by one row but never above their own top offset.
                panel.height -= rowHeight;

                for(int i = slot + 1; i < panel.children.length; ++i) {
                    if (panel.children[i] != null) {
                        panel.children[i].y -= rowHeight;
                        if (panel.children[i].shiftY > panel.children[i].y) {
                            panel.children[i].y = panel.children[i].shiftY;
                        }
                    }
                }

                if (shiftDown) {
                    panel.y += rowHeight;
                    relayout = 1;
                }

                // The hidden row is also made unfocusable and non-interactive, so neither focus
                // nor keys can reach it.
                panel.children[slot].focusable = false;
                panel.children[slot].interactive = false;
                panel.children[slot].visible = false;
                if (relayout != 0) {
                    layoutPanel(panel);
                }

            }
        }
    }

    /**
     * Runs setSlotChecked on every slot in order, hiding each visible row and collapsing the panel
     * row by row.
     */
    public static void refreshSlots(Panel panel, boolean shiftRight, boolean shiftDown) {
        if (panel != null && panel.children != null) {
            for(int i = 0; i < panel.children.length; ++i) {
                setSlotChecked(panel, i, false, shiftDown);
            }

        }
    }

    /**
     * Panels also move their title and children to the new position.
     */
    public static void setPosition(Component component, int x, int y) {
        component.x = x;
        component.y = y;
        if (component.kind == 5) {
            layoutPanel((Panel)component);
        }

    }

    /**
     * Sets border and padding within the item's width and resizes or re-lays the item by kind;
     * boxes, images and arrows only take the new values.
     */
    public static void setInset(Component component, int border, int padding) {
        // The border is clamped to 0 through width/2 and the padding to 0 through what is left:
        // width 10 with border 8 gives 5, and padding 3 then gets at most 10 - 10 = 0.
        if (border < 0) {
            component.borderWidth = 0;
        } else if (border <= component.width / 2) {
            component.borderWidth = border;
        } else {
            component.borderWidth = component.width / 2;
        }

        if (padding < 0) {
            component.padding = 0;
        } else if (padding <= component.width - 2 * component.borderWidth) {
            component.padding = padding;
        } else {
            component.padding = component.width - 2 * component.borderWidth;
        }

        if (component.kind != 1 && component.kind != 2) {
            if (component.kind == 4) {
                // A label becomes one line tall at its current column count, whatever height it
                // had before.
                component.width = ((TextItem)component).columns * ((TextItem)component).font.charWidth + 2 * component.borderWidth + 2 * component.padding;
                component.height = ((TextItem)component).font.lineHeight + 2 * component.borderWidth + 2 * component.padding;
                layoutText((TextItem)component, ((TextItem)component).font);
            } else if (component.kind == 5) {
                layoutPanel((Panel)component);
            } else if (component.kind == 6) {
                layoutList((ListView)component, ((ListView)component).font);
                setSelectedIndex((ListView)component, ((ListView)component).selectedIndex);
            }

        } else {
            // Re-wrap the text for the new inner size and scroll back to the previous offset.
            int oldOffset = ((TextItem)component).topOffset;
            layoutText((TextItem)component, ((TextItem)component).font);
            TextItem item = (TextItem)component;
            // The text is copied out first because replaceChars clears the buffer before
            // inserting; for a field, that clearing also resets the caret to 0.
            char[] text = null;
            if (item.length > 0) {
                text = new char[item.length];

                for(int i = 0; i < item.length; ++i) {
                    text[i] = item.buffer[i];
                }
            }

            if (text != null) {
                replaceChars(item, text);
                item.topLine = 0;
                item.topOffset = 0;

                // After re-wrapping, the view scrolls forward until it reaches the old first
                // character, then steps back one line if it overshot, so the same text stays near
                // the top.
                while(item.topOffset < oldOffset && item.topLine < item.lineCount - 1) {
                    scrollDown(item, 1);
                }

                if (item.topOffset > oldOffset && item.topLine > 0) {
                    scrollUp(item, 1);
                }
            }

        }
    }

    /**
     * A color of -1 makes drawWidget skip that border or fill.
     */
    public static void setColors(Component component, int normalBorder, int focusBorder, int normalFill, int focusFill) {
        component.normalBorderColor = normalBorder;
        component.focusBorderColor = focusBorder;
        component.normalFillColor = normalFill;
        component.focusFillColor = focusFill;
    }

    /**
     * Example: an area 96 wide and a component 40 wide give x = 48 - 20 = 28.
     */
    public static void centerHorizontally(Component component, int left, int areaWidth) {
        component.x = 0 + areaWidth / 2 - component.width / 2;
        if (component.kind == 5) {
            layoutPanel((Panel)component);
        }

    }

    /**
     * Example: an area of 96 × 64 and a component of 40 × 20 give x = 28 and y = 22.
     */
    public static void centerIn(Component component, int left, int top, int areaWidth, int areaHeight) {
        component.x = 0 + (areaWidth - component.width) / 2;
        component.y = 0 + (areaHeight - component.height) / 2;
        if (component.kind == 5) {
            layoutPanel((Panel)component);
        }

    }

    /**
     * Fills the multi-tap table that handleKey and drawInputField read; until this runs,
     * alphabetic keys return false and no popup is drawn.
     */
    public static void initGlyphs() {
        glyphTable = new char[11][];
        glyphTable[0] = new char[9];
        glyphTable[1] = new char[2];
        glyphTable[2] = new char[5];
        // Rows 3, 4 and 5 get 4 entries; the length grows by one after row 5, so rows 6 to 9 get
        // 5.
        int rowLength = 4;

        for(int row = 3; row < 10; ++row) {
            glyphTable[row] = new char[rowLength];
            if (row == 5) {
                ++rowLength;
            }
        }

        glyphTable[10] = new char[12];
        glyphTable[1][0] = ' ';
        glyphTable[1][1] = '1';
        glyphTable[2][0] = 'a';
        glyphTable[2][1] = 'b';
        glyphTable[2][2] = 'c';
        glyphTable[2][3] = '2';
        glyphTable[2][4] = 65533;
        glyphTable[3][0] = 'd';
        glyphTable[3][1] = 'e';
        glyphTable[3][2] = 'f';
        glyphTable[3][3] = '3';
        glyphTable[4][0] = 'g';
        glyphTable[4][1] = 'h';
        glyphTable[4][2] = 'i';
        glyphTable[4][3] = '4';
        glyphTable[5][0] = 'j';
        glyphTable[5][1] = 'k';
        glyphTable[5][2] = 'l';
        glyphTable[5][3] = '5';
        glyphTable[6][0] = 'm';
        glyphTable[6][1] = 'n';
        glyphTable[6][2] = 'o';
        glyphTable[6][3] = '6';
        glyphTable[6][4] = 65533;
        glyphTable[7][0] = 'p';
        glyphTable[7][1] = 'q';
        glyphTable[7][2] = 'r';
        glyphTable[7][3] = 's';
        glyphTable[7][4] = '7';
        glyphTable[8][0] = 't';
        glyphTable[8][1] = 'u';
        glyphTable[8][2] = 'v';
        glyphTable[8][3] = '8';
        glyphTable[8][4] = 65533;
        glyphTable[9][0] = 'w';
        glyphTable[9][1] = 'x';
        glyphTable[9][2] = 'y';
        glyphTable[9][3] = 'z';
        glyphTable[9][4] = '9';
        glyphTable[0][0] = ' ';
        glyphTable[0][1] = '0';
        glyphTable[0][2] = '?';
        glyphTable[0][3] = '!';
        glyphTable[0][4] = '.';
        glyphTable[0][5] = ',';
        glyphTable[0][6] = '-';
        glyphTable[0][7] = '_';
        glyphTable[0][8] = '\'';
        glyphTable[10][0] = ':';
        glyphTable[10][1] = ';';
        glyphTable[10][2] = '(';
        glyphTable[10][3] = ')';
        glyphTable[10][4] = '+';
        glyphTable[10][5] = '*';
        glyphTable[10][6] = '/';
        glyphTable[10][7] = '\\';
        glyphTable[10][8] = '#';
        glyphTable[10][9] = '@';
        glyphTable[10][10] = '[';
        glyphTable[10][11] = ']';
    }

    // action is the game action of the key, keyCode its raw key code.
    public static boolean handleKey(Component component, int action, int keyCode) {
        // Non-interactive components consume nothing, so a panel can offer the key elsewhere.
        if (!component.interactive) {
            return false;
        } else {
            switch(component.kind) {
                case 0:
                    return false;
                // Text blocks react to raw key codes rather than game actions: 2 scrolls up one
                // line and 5 scrolls down one.
                case 1: {
                    TextItem item = (TextItem)component;
                    boolean handled = true;
                    switch(keyCode) {
                        case Canvas.KEY_NUM2:
                            scrollUp(item, 1);
                            break;
                        case Canvas.KEY_NUM5:
                            scrollDown(item, 1);
                            break;
                        default:
                            handled = false;
                    }

                    return handled;
                }
                case 2: {
                    InputField field = (InputField)component;
                    boolean handled = true;
                    if (!field.focusable) {
                        return false;
                    }

                    // Numeric fields store the key code itself as the character; MIDP defines
                    // KEY_NUM0 to KEY_NUM9 as the codes of '0' to '9'.
                    if (field.numeric) {
                        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                            // A digit is always inserted at the caret while there is room,
                            // shifting the rest right; a full field has the caret cell overwritten
                            // instead.
                            if (field.length < field.capacity) {
                                ++field.length;
                                int caret = field.caret;

                                for(int i = field.length - 1; caret < i; --i) {
                                    field.buffer[i] = field.buffer[i - 1];
                                }

                                field.buffer[field.caret] = 32;
                            }

                            field.buffer[field.caret] = (char)keyCode;
                            if (field.length == field.caret) {
                                ++field.length;
                            }

                            advanceCursor(field);
                        } else if (keyCode != Canvas.KEY_STAR && keyCode != -8) {
                            switch(action) {
                                case Canvas.LEFT:
                                    if (field.caret - 1 >= 0) {
                                        --field.caret;
                                        updateCursorLine(field, field.caret + 1);
                                    }
                                    break;
                                case Canvas.RIGHT:
                                    if (field.caret + 1 <= field.length) {
                                        advanceCursor(field);
                                    }
                                    break;
                                default:
                                    handled = false;
                            }
                        } else if (field.caret == 0 && field.length == 1) {
                            field.buffer[field.caret] = 32;
                            if (field.caret == field.length - 1 && field.length > 0) {
                                --field.length;
                            }
                        } else if (field.caret != 0) {
                            // Deletes the character before the caret by shifting the tail left:
                            // "abcd" with the caret at 2 becomes "acd" with the caret at 1.
                            int from = field.caret - 1;
                            int last;

                            for(last = field.length - 1; from < last; ++from) {
                                field.buffer[from] = field.buffer[from + 1];
                            }

                            field.buffer[last] = 32;
                            --field.length;
                            --field.caret;
                            updateCursorLine(field, field.caret + 1);
                        }

                        return handled;
                    }

                    // Alphabetic entry needs the glyph table, so without initGlyphs the field
                    // consumes no keys.
                    if (glyphTable == null) {
                        return false;
                    }

                    // Pressing the same key again within 900 ms cycles through its characters.
                    if (System.currentTimeMillis() - InputField.lastKeyTime < 900L) {
                        // Example: pressing 2 three times within the window gives tapIndex 0, 1
                        // and 2 and writes 'a', 'b' and then 'c' into the same cell.
                        if (field.lastKey == keyCode) {
                            ++field.tapIndex;
                        } else {
                            field.tapIndex = 0;
                            // A different digit pressed while a character is still pending commits
                            // it, so the new key starts in the next cell; pound does not trigger
                            // this commit.
                            if (field.keyPending && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                                advanceCursor(field);
                            }
                        }
                    } else {
                        field.tapIndex = 0;
                        field.cycling = false;
                    }

                    // lastKey is read by the next press and by drawInputField to pick the popup
                    // row.
                    field.lastKey = keyCode;
                    // Starts or continues a multi-tap cycle: the shared timestamp restarts, the
                    // cursor shows as a box, and the blink restarts visible.
                    if (keyCode != Canvas.KEY_STAR && (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_POUND)) {
                        InputField.lastKeyTime = System.currentTimeMillis();
                        field.keyPending = true;
                        field.cycling = true;
                        field.blinkOn = true;
                        InputField.lastBlinkTime = InputField.lastKeyTime;
                        // Only the first tap of a cycle opens a new cell; later taps overwrite
                        // that same cell.
                        if (field.tapIndex == 0 && field.length < field.capacity) {
                            ++field.length;
                            int caret = field.caret;

                            for(int i = field.length - 1; caret < i; --i) {
                                field.buffer[i] = field.buffer[i - 1];
                            }

                            field.buffer[field.caret] = 32;
                        }

                        // The tap count wraps around the row: row 2 has 5 entries, so a sixth tap
                        // returns to 'a'.
                        if (keyCode != Canvas.KEY_POUND) {
                            keyCode -= Canvas.KEY_NUM0;
                            field.buffer[field.caret] = glyphTable[keyCode][field.tapIndex % glyphTable[keyCode].length];
                        } else {
                            field.buffer[field.caret] = glyphTable[10][field.tapIndex % glyphTable[10].length];
                        }

                        if (field.length == field.caret) {
                            ++field.length;
                        }
                    } else if (keyCode != Canvas.KEY_STAR && keyCode != -8) {
                        // Left and right move the caret as in the numeric path; any other action
                        // is reported as unhandled.
                        switch(action) {
                            case Canvas.LEFT:
                                if (field.caret - 1 >= 0) {
                                    --field.caret;
                                    updateCursorLine(field, field.caret + 1);
                                }
                                break;
                            case Canvas.RIGHT:
                                if (field.caret + 1 <= field.length) {
                                    advanceCursor(field);
                                }
                                break;
                            default:
                                handled = false;
                        }
                    } else {
                        // With nothing pending, delete removes the character before the caret
                        // unless the field holds a single character at the caret.
                        if (!field.keyPending && (field.caret != 0 || field.length != 1)) {
                            if (field.caret != 0) {
                                int from = field.caret - 1;
                                int last = field.length - 1;

                                for(; from < last; ++from) {
                                    field.buffer[from] = field.buffer[from + 1];
                                }

                                field.buffer[last] = 32;
                                --field.length;
                                --field.caret;
                                updateCursorLine(field, field.caret + 1);
                            }
                        } else {
                            // Cancels the pending character, or clears a lone one, by blanking the
                            // caret cell and shortening the text when that cell was the last.
                            field.buffer[field.caret] = 32;
                            if (field.caret == field.length - 1 && field.length > 0) {
                                --field.length;
                            }
                        }

                        // Any delete ends the pending cycle, so the next key starts a fresh
                        // character.
                        field.keyPending = false;
                    }

                    return handled;
                }
                // Labels record activation on FIRE or the raw TextItem.FIRE_KEY code;
                // findFlaggedSlot reads and clears the flag.
                case 4: {
                    TextItem label = (TextItem)component;
                    boolean handled = true;
                    switch(action) {
                        case Canvas.FIRE:
                            label.activated = true;
                            break;
                        default:
                            handled = false;
                    }

                    if (keyCode == TextItem.FIRE_KEY) {
                        label.activated = true;
                        handled = true;
                    }

                    return handled;
                }
                case 5:
                    return handlePanelKey((Panel)component, action, keyCode);
                // Up and down move the selection; ListView.FIRE_KEY is reported as handled without
                // changing anything, so a panel does not treat it as navigation.
                case 6: {
                    ListView list = (ListView)component;
                    boolean handled = true;
                    switch(action) {
                        case Canvas.UP:
                            selectPrevious(list);
                            break;
                        case Canvas.DOWN:
                            selectNext(list);
                            break;
                        default:
                            handled = false;
                    }

                    if (keyCode == ListView.FIRE_KEY) {
                        handled = true;
                    }

                    return handled;
                }
                // The arrow's owner must be non-null when up or down arrives; only list owners
                // move, but both keys are still reported as handled.
                case 7: {
                    Component arrow = component;
                    boolean handled = true;
                    switch(action) {
                        case Canvas.UP:
                            if (arrow.owner.kind == 6) {
                                selectPrevious((ListView)arrow.owner);
                            }
                            break;
                        case Canvas.DOWN:
                            if (arrow.owner.kind == 6) {
                                selectNext((ListView)arrow.owner);
                            }
                            break;
                        default:
                            handled = false;
                    }

                    return handled;
                }
                default:
                    return false;
            }
        }
    }

    /**
     * Offers the key first to the focused child, then to every child that is interactive but not
     * focusable, and only if none consumed it uses the panel's keys to move focus with wraparound.
     * Returns false when no slot is focused.
     */
    public static boolean handlePanelKey(Panel panel, int action, int keyCode) {
        int focused;
        if ((focused = panel.focusedSlot) != -1 && panel.children != null) {
            boolean handled = false;
            if ((activeChild = panel.children[focused]) != null) {
                handled = handleKey(activeChild, action, keyCode);
            }

            if (!handled) {
                // Every such child gets the key even after one has consumed it, because the
                // results are combined with |=.
                for(loopIndex = 0; loopIndex < panel.children.length; ++loopIndex) {
                    if (panel.children[loopIndex] != null && !panel.children[loopIndex].focusable && panel.children[loopIndex].interactive) {
                        handled |= handleKey(panel.children[loopIndex], action, keyCode);
                    }
                }
            }

            // Example: 3 slots with slot 2 focused and DOWN pressed wrap focus to slot 0; UP on
            // slot 0 goes to slot 2.
            if (!handled) {
                if (action != panel.keyPrevA && action != panel.keyPrevB) {
                    if (action != panel.keyNextA && action != panel.keyNextB) {
                        handled = false;
                    } else if (focused + 1 >= panel.children.length) {
                        focusSlot(panel, 0);
                    } else {
                        focusSlot(panel, panel.focusedSlot + 1);
                    }
                } else if (focused - 1 < 0) {
                    focusSlot(panel, panel.children.length - 1);
                } else {
                    focusSlot(panel, panel.focusedSlot - 1);
                }
            }

            activeChild = null;
            return handled;
        } else {
            return false;
        }
    }

    /**
     * Empties the item, or resets it through clearField for a field, and inserts text from the
     * start.
     */
    public static void replaceText(TextItem item, String text) {
        clearText(item);
        insertChars(item, text.toCharArray());
    }

    public static void replaceChars(TextItem item, char[] text) {
        clearText(item);
        insertChars(item, text);
    }

    /**
     * Null or empty text leaves the item untouched.
     */
    public static void appendText(TextItem item, String text) {
        if (text != null && text.length() > 0) {
            insertChars(item, text.toCharArray());
        }

    }

    /**
     * Appends text at the end of the buffer with word wrap: when a word would run past
     * item.columns, the last space on the line becomes '\n'. A word with no earlier space breaks
     * at the edge. If the text does not fit, leading characters are dropped up to a word boundary
     * and the rest is re-wrapped.
     */
    public static void insertChars(TextItem item, char[] text) {
        if (text != null && text.length > 0) {
            int lastSpace = -1;
            int lastBreak = -1;
            int count;
            // Text longer than the capacity keeps only its first capacity characters.
            if (text.length > item.capacity) {
                count = item.capacity;
            } else {
                count = text.length;
            }

            boolean shifted = false;
            if (count > 0) {
                int drop;
                // Not enough room: drop leading text up to a word boundary and re-wrap the rest.
                if ((drop = item.capacity - item.length - count) < 0) {
                    // drop starts at the number of characters that must go and moves forward until
                    // the cut falls next to a space or newline: capacity 20, length 18 and 5 new
                    // characters start at 3.
                    for(drop = -drop; drop < item.buffer.length && item.buffer[drop] != ' ' && item.buffer[drop] != '\n' && item.buffer[drop - 1] != ' ' && item.buffer[drop - 1] != '\n'; ++drop) {
                    }

                    shifted = true;
                    int col = 0;
                    item.lineCount = 1;

                    // The kept text is copied to the front and line breaks are counted again with
                    // the same rules as the append loop below.
                    for(int i = 0; i < item.capacity - count && i + drop < item.buffer.length; ++i) {
                        item.buffer[i] = item.buffer[i + drop];
                        ++col;
                        if (item.buffer[i] == ' ') {
                            lastSpace = col;
                        }

                        // Example with 10 columns and "hello world": at the 'l' in column 10 the
                        // space seen at column 6 becomes '\n', and col becomes 4 for "worl".
                        if (col == item.columns && i + 1 < item.buffer.length && item.buffer[i] != ' ' && item.buffer[i] != '\n' && item.buffer[i + 1] != ' ' && item.buffer[i + 1] != '\n' && lastSpace > 0) {
                            col = item.columns - lastSpace;
                            item.buffer[i - col] = '\n';
                            ++item.lineCount;
                            lastSpace = -1;
                        }

                        // A newline occupies a cell on its own line, and a character landing in
                        // column columns + 1 starts a new line at column 1.
                        if (item.buffer[i] == '\n' || col == item.columns + 1) {
                            ++item.lineCount;
                            lastSpace = -1;
                            if (item.buffer[i] == '\n' && col == item.columns + 1) {
                                col = 0;
                                ++item.lineCount;
                            } else if (item.buffer[i] != '\n' && col == item.columns + 1) {
                                col = 1;
                            } else if (item.buffer[i] == '\n' && col != item.columns + 1) {
                                col = 0;
                            }
                        }
                    }

                    // After dropping characters, a trailing newline leaves column 0; the width of
                    // the last row is then taken from getWrapColumn and one line is uncounted.
                    item.length -= drop;
                    if (col == 0) {
                        col = getWrapColumn(item, item.length - 1);
                        --item.lineCount;
                    }

                    item.column = col;
                }

                // Appending continues from the current column, and an empty item counts as one
                // line.
                int col = item.column;
                if (item.lineCount <= 0) {
                    item.lineCount = 1;
                }

                for(int i = 0; i < count && i < text.length && item.length + i < item.capacity; ++i) {
                    ++col;
                    item.buffer[item.length + i] = text[i];
                    if (text[i] == ' ') {
                        lastSpace = col;
                    }

                    // Example with 10 columns and "hello world": at the 'l' in column 10 the space
                    // seen at column 6 becomes '\n' at index length + i - 4, and col becomes 4 for
                    // "worl". Both the current and the next character must be non-blank, so a word
                    // that ends exactly at the edge is not moved.
                    if (col == item.columns && item.length + i + 1 < item.buffer.length && text[i] != ' ' && text[i] != '\n' && i + 1 < text.length && text[i + 1] != ' ' && text[i + 1] != '\n' && lastSpace > 0) {
                        col = item.columns - lastSpace;
                        lastBreak = item.length + i - col;
                        item.buffer[lastBreak] = '\n';
                        ++item.lineCount;
                        lastSpace = -1;
                    }

                    if (col == item.columns + 1 || item.length + i - 1 >= 0 && lastBreak != item.length + i - 1 && item.buffer[item.length + i - 1] == '\n') {
                        ++item.lineCount;
                        col = 1;
                        lastSpace = -1;
                    }
                }

                item.column = col;
                item.length += count;
            }

            // After the front was dropped, the view restarts at the top; autoScroll then moves it
            // down to the end.
            if (shifted) {
                item.topOffset = 0;
                item.topLine = 0;
            }

            if (item.autoScroll) {
                ensureVisible(item);
            }

        }
    }

    /**
     * Example: 7 lines, topLine 2 and 3 visible lines leave 2 lines hidden below, so the view
     * scrolls down 2.
     */
    private static void ensureVisible(TextItem item) {
        int hidden;
        if ((hidden = item.lineCount - item.topLine - item.visibleLines) > 0) {
            scrollDown(item, hidden);
        }

    }

    /**
     * Moves the first visible line down by up to lines, stopping at the last line; a line ends
     * after a '\n' or after item.columns characters. Example: 4 columns and "abcdefg\nhi" moved by
     * one line set topOffset 4 and topLine 1.
     */
    private static void scrollDown(TextItem item, int lines) {
        int remaining = item.lineCount - item.topLine - 1;
        if (lines < remaining) {
            remaining = lines;
        }

        int run = 1;
        int start = item.topOffset;

        // Each pass either extends the current line run or, at a newline or a full row, makes the
        // next character the new top.
        while(remaining > 0 && item.topOffset >= 0 && start + run <= item.length && start + run - 1 < item.buffer.length) {
            if (item.buffer[start + run - 1] == '\n' || run == item.columns) {
                item.topOffset = start + run;
                ++item.topLine;
                start += run;
                --remaining;
                run = 1;
            } else {
                ++run;
            }
        }

    }

    /**
     * Scrolls down by one line at most, whatever lines asks for, and only while the last line is
     * not yet in the window.
     */
    public static void scrollForward(TextItem item, int lines) {
        int remaining = item.lineCount - item.topLine - 1;
        if (1 < remaining) {
            remaining = 1;
        }

        if (item.topLine + item.visibleLines - 1 < item.lineCount - 1) {
            int run = 1;
            int start = item.topOffset;

            while(remaining > 0 && item.topOffset >= 0 && start + run <= item.length && start + run - 1 < item.buffer.length) {
                if (item.buffer[start + run - 1] == '\n' || run == item.columns) {
                    item.topOffset = start + run;
                    ++item.topLine;
                    start += run;
                    --remaining;
                    run = 1;
                } else {
                    ++run;
                }
            }

        }
    }

    /**
     * Scrolls back by at most one line using the same backward walk as scrollUp. This loop also
     * runs while remaining is zero, and it counts down on a width change at a newline as well as
     * on each line start it finds.
     */
    public static void scrollBack(TextItem item, int lines) {
        int remaining = item.topLine;
        if (1 < remaining) {
            remaining = 1;
        }

        if (remaining > 0 && item.topOffset > 0) {
            int run = 1;
            --item.topOffset;
            if (item.topOffset == 0) {
                item.topLine = 0;
            }

            int start = item.topOffset;
            int lineWidth = item.columns;

            while(remaining >= 0 && item.topOffset > 0) {
                int stepped = 0;
                if (start - run > 0 && item.buffer[start] == '\n' && run == 1) {
                    lineWidth = getWrapColumn(item, start - 1);
                    stepped = 1;
                }

                if (start - run < 0) {
                    item.topOffset = 0;
                    item.topLine = 0;
                } else if (item.buffer[start - run] == '\n' || run == lineWidth) {
                    item.topOffset = start - run + 1;
                    --item.topLine;
                    start -= run;
                    stepped = 1;
                    run = 1;
                    lineWidth = item.columns;
                } else {
                    ++run;
                }

                if (stepped != 0) {
                    --remaining;
                }
            }
        }

    }

    /**
     * Moves the first visible line up by at most one line. The top offset steps back past the end
     * of the previous line, then walks left until the character after a '\n' or a full row of
     * lineWidth characters marks that line's start. Running off the buffer start puts the view at
     * the top.
     */
    private static void scrollUp(TextItem item, int lines) {
        int remaining = item.topLine;
        if (1 < remaining) {
            remaining = 1;
        }

        if (remaining > 0 && item.topOffset > 0) {
            int run = 1;
            // Reaching offset 0 means the previous line is the first one, so topLine becomes 0 at
            // once.
            --item.topOffset;
            if (item.topOffset == 0) {
                item.topLine = 0;
            }

            int start = item.topOffset;
            int lineWidth = item.columns;

            while(remaining > 0 && item.topOffset > 0) {
                // When the step back lands on a newline, the previous line may be shorter than
                // columns, so its real width, from getWrapColumn on the character before the
                // newline, is used as the run limit.
                if (start - run > 0 && item.buffer[start] == '\n' && run == 1) {
                    lineWidth = getWrapColumn(item, start - 1);
                }

                if (start - run < 0) {
                    item.topOffset = 0;
                    item.topLine = 0;
                } else if (item.buffer[start - run] != '\n' && run != lineWidth) {
                    ++run;
                } else {
                    item.topOffset = start - run + 1;
                    --item.topLine;
                    start -= run;
                    --remaining;
                    run = 1;
                    lineWidth = item.columns;
                }
            }

        }
    }

    /**
     * Returns how many cells the wrapped row containing index occupies, counting a terminating
     * '\n' as a cell, or 0 for an index outside the text. drawText uses it to center rows and the
     * scroll code uses it to size rows that are shorter than columns.
     */
    private static int getWrapColumn(TextItem item, int index) {
        if (index >= 0 && index < item.length && index < item.buffer.length) {
            // An index on a newline gives 1, which is the row drawText meets when one newline
            // directly follows another.
            if (item.buffer[index] == '\n') {
                return 1;
            } else {
                int before = 0;

                int col;
                for(col = index - 1; col >= 0 && item.buffer[col] != '\n'; --col) {
                    ++before;
                }

                // The count since the last newline, taken modulo columns, is index's 0-based
                // column within its wrapped row.
                before %= item.columns;

                // Then walks right to the newline, the text end or the row edge: "ab\ncdefg" with
                // 5 columns gives 3 for index 1 and 5 for index 3.
                for(col = before + 1; index + 1 < item.length && item.buffer[index] != '\n' && col < item.columns; ++col) {
                    ++index;
                }

                return col;
            }
        } else {
            return 0;
        }
    }

    /**
     * Fields go through clearField so the caret state resets too; other items blank only the used
     * part of the buffer.
     */
    public static void clearText(TextItem item) {
        if (item.kind == 2) {
            clearField((InputField)item);
        } else {
            if (item.buffer != null) {
                for(int i = 0; i < item.length && i < item.buffer.length; ++i) {
                    item.buffer[i] = ' ';
                }
            }

            item.length = 0;
            item.column = 0;
            item.topLine = 0;
            item.topOffset = 0;
            item.lineCount = 0;
        }
    }

    /**
     * Returns a copy of the field's text, or null when it is empty.
     */
    public static char[] getTextChars(InputField field) {
        char[] text = null;
        if (field.length > 0) {
            text = new char[field.length];

            for(int i = 0; i < field.length; ++i) {
                text[i] = field.buffer[i];
            }
        }

        return text;
    }

    /**
     * An empty field gives null rather than an empty string.
     */
    public static String getText(InputField field) {
        char[] text;
        return (text = getTextChars(field)) == null ? null : new String(text);
    }

    /**
     * Blanks the used text and resets the caret, the pending tap and the scroll state, leaving
     * capacity and buffer in place.
     */
    public static void clearField(InputField field) {
        for(int i = 0; i < field.length; ++i) {
            field.buffer[i] = ' ';
        }

        field.caret = 0;
        field.length = 0;
        field.caretLine = 0;
        field.keyPending = false;
        field.column = 0;
        field.topLine = 0;
        field.topOffset = 0;
        field.lineCount = 0;
    }

    /**
     * Commits any pending multi-tap character and moves the caret one cell right, extending length
     * when the caret passes the end.
     */
    private static void advanceCursor(InputField field) {
        field.keyPending = false;
        field.cycling = false;
        // The caret never goes past the last cell: at capacity - 1 it stays where it is.
        if (field.capacity != field.caret + 1) {
            ++field.caret;
            if (field.length < field.caret) {
                ++field.length;
            }

            // Zeroing the shared key time means the next press, even of the same key, starts a new
            // character instead of cycling.
            InputField.lastKeyTime = 0L;
            updateCursorLine(field, field.caret - 1);
        }

    }

    /**
     * Keeps caretLine in step with a caret that moved one cell, treating rows as a fixed grid of
     * columns cells, and scrolls one line when the caret's row leaves the window.
     */
    private static void updateCursorLine(InputField field, int previousCaret) {
        if (field.caret < previousCaret) {
            // Moving left out of a row start, such as 8 to 7 with 8 columns, moves up one row;
            // moving back to 0 does not.
            if (previousCaret % field.columns == 0 && field.caret != 0) {
                --field.caretLine;
            }
        } else if (field.caret % field.columns == 0) {
            // Moving right onto a multiple of columns, such as 7 to 8, moves down one row and
            // counts a new line if it is the first time there.
            ++field.caretLine;
            if (field.caretLine > field.lineCount - 1) {
                ++field.lineCount;
            }
        }

        if (field.caretLine - field.topLine >= field.visibleLines) {
            scrollDown(field, 1);
        } else if (field.caretLine < field.topLine) {
            scrollUp(field, 1);
        }

    }

    public static void moveCursorLineEnd(InputField field) {
        // Ends any multi-tap cycle so the jump does not continue a pending character.
        field.keyPending = false;
        field.cycling = false;
        // The caret goes to the row's start plus the column that getWrapColumn gives for it,
        // which is the cell after the row's last character.
        field.caret += getWrapColumn(field, field.caret) - field.caret % field.columns;
    }

    public static void moveCursorToEnd(InputField field) {
        field.caret = field.length;
        // A full field keeps the caret on the last cell, the same limit advanceCursor keeps.
        if (field.caret == field.capacity && field.caret > 0) {
            field.caret = field.capacity - 1;
        }

        ensureVisible(field);
    }

    /**
     * Paints a visible component: its border and fill, in the focused or normal colors, then its
     * content by kind, with panels recursing into their title and children. With saveState, the
     * caller's color and clip are restored afterwards; nested calls pass false so the single saved
     * slot is not overwritten.
     */
    public static void drawWidget(Graphics graphics, Component component, boolean saveState) {
        if (graphics != null && component.visible) {
            if (saveState) {
                saveGraphics(graphics);
            }

            // A label with an image shows the image in place of its border, fill and text.
            if (component.kind == 4 && ((TextItem)component).image != null) {
                graphics.setClip(component.x, component.y, component.width, component.height);
                graphics.drawImage(((TextItem)component).image, component.x, component.y, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(component.x, component.y, component.width, component.height);
                if (!component.focused) {
                    if (component.borderWidth > 0 && component.normalBorderColor != -1) {
                        graphics.setColor(component.normalBorderColor);
                        // A one-pixel border is an outline inside the component's bounds.
                        if (component.borderWidth == 1) {
                            graphics.drawRect(component.x, component.y, component.width - 1, component.height - 1);
                        } else {
                            // A thicker border with no fill is drawn as nested outlines,
                            // borderWidth deep.
                            if (component.normalFillColor == -1) {
                                for(stepIndex = 0; stepIndex < component.borderWidth; ++stepIndex) {
                                    graphics.drawRect(component.x + stepIndex, component.y + stepIndex, component.width - 2 * stepIndex - 1, component.height - 2 * stepIndex - 1);
                                }
                            } else {
                                // With a fill, the whole box is painted in the border color and
                                // the fill below covers the interior, leaving a ring: width 20 and
                                // border 2 leave 16 pixels of fill.
                                graphics.fillRect(component.x, component.y, component.width, component.height);
                            }
                        }
                    }

                    if (component.normalFillColor != -1) {
                        graphics.setColor(component.normalFillColor);
                        graphics.fillRect(component.x + component.borderWidth, component.y + component.borderWidth, component.width - 2 * component.borderWidth, component.height - 2 * component.borderWidth);
                    }
                } else {
                    if (component.borderWidth > 0 && component.focusBorderColor != -1) {
                        graphics.setColor(component.focusBorderColor);
                        if (component.borderWidth == 1) {
                            graphics.drawRect(component.x, component.y, component.width - 1, component.height - 1);
                        } else {
                            // A focused thick border is always painted as a filled ring, whether
                            // or not a fill color is set.
                            graphics.fillRect(component.x, component.y, component.width, component.height);
                        }
                    }

                    if (component.focusFillColor != -1) {
                        graphics.setColor(component.focusFillColor);
                        graphics.fillRect(component.x + component.borderWidth, component.y + component.borderWidth, component.width - 2 * component.borderWidth, component.height - 2 * component.borderWidth);
                    }
                }

                switch(component.kind) {
                    case 1:
                        drawText(graphics, (TextItem)component);
                        break;
                    case 2:
                        drawText(graphics, (TextItem)component);
                        if (component.focused) {
                            activeField = (InputField)component;
                            nowMillis = System.currentTimeMillis();
                            // The blink is shared by all fields and toggles at most once every 400
                            // ms, timed from the last toggle.
                            if (nowMillis - InputField.lastBlinkTime > 400L) {
                                activeField.blinkOn = !activeField.blinkOn;
                                InputField.lastBlinkTime = nowMillis;
                            }

                            // The cursor shows while the blink is on or while a multi-tap cycle is
                            // running, so it stays steady during entry.
                            if (activeField.blinkOn || activeField.cycling) {
                                if (activeField.cursorEnabled) {
                                    InputField field = activeField;
                                    if (field.font != null) {
                                        // A pending multi-tap character is committed after 750 ms.
                                        if (field.keyPending && System.currentTimeMillis() - InputField.lastKeyTime >= 750L) {
                                            advanceCursor(field);
                                            activeField.cycling = false;
                                            activeField.blinkOn = true;
                                            InputField.lastBlinkTime = nowMillis;
                                        }

                                        graphics.setColor(field.cursorColor);
                                        drawX = field.borderWidth + field.padding;
                                        // drawY and drawSpan hold the cursor's x and y here. With
                                        // inset 3, charWidth 6, 10 columns and caret 13 the cursor
                                        // x is field.x + 3 + 3 × 6 - 1 = field.x + 20, and y moves
                                        // down one line height per row below topLine.
                                        drawY = field.x + drawX + field.caret % field.columns * field.font.charWidth - 1;
                                        drawSpan = field.y + drawX + (field.caretLine - field.topLine) * field.font.lineHeight - 1;
                                        graphics.setClip(drawY, drawSpan, field.font.charWidth + 2, field.font.lineHeight + 2);
                                        // Outside a cycle the cursor is a two-pixel bar; during a
                                        // cycle it is a box around the candidate cell.
                                        if (!field.cycling) {
                                            graphics.drawLine(drawY, drawSpan, drawY, drawSpan + field.font.lineHeight + 1);
                                            graphics.drawLine(drawY + 1, drawSpan, drawY + 1, drawSpan + field.font.lineHeight + 1);
                                        } else {
                                            graphics.drawRect(drawY, drawSpan, field.font.charWidth + 1, field.font.lineHeight + 1);
                                        }
                                    }
                                }
                            }

                            if (activeField.showText) {
                                // The full popup stays up for 750 ms after a key, the same time
                                // after which a pending character is committed; afterwards only
                                // the hint bar shows, or the placeholder when the field is empty.
                                if (nowMillis - InputField.lastKeyTime < 750L && !activeField.numeric) {
                                    drawInputField(graphics, activeField, false, null);
                                } else if (activeField.length > 0 && !activeField.numeric) {
                                    drawInputField(graphics, activeField, true, null);
                                } else if (activeField.length == 0 && activeField.placeholder != null) {
                                    drawInputField(graphics, activeField, true, activeField.placeholder);
                                }
                            }
                        }
                        break;
                    case 3:
                        ImageItem imageItem = (ImageItem)component;
                        if (imageItem.image != null) {
                            graphics.setClip(imageItem.x, imageItem.y, imageItem.width, imageItem.height);
                            // The image is shifted by the anchors so that a chosen part of it
                            // falls inside the item's clip.
                            graphics.drawImage(imageItem.image, imageItem.x - imageItem.anchorX, imageItem.y - imageItem.anchorY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 4:
                        drawText(graphics, (TextItem)component);
                        break;
                    case 5:
                        Panel panel = (Panel)component;
                        if (panel.titleLabel != null) {
                            drawWidget(graphics, panel.titleLabel, false);
                        }

                        if (panel.children != null) {
                            for(int i = 0; i < panel.children.length; ++i) {
                                if (panel.children[i] != null && panel.visible) {
                                    Component child;
                                    // A mirrorColors child is drawn in the panel's colors; its own
                                    // border and normal fill colors are stashed in the saved
                                    // fields and put back after it is drawn.
                                    if (panel.children[i].mirrorColors) {
                                        savedBorderColor = (child = panel.children[i]).normalBorderColor;
                                        savedFocusColor = child.focusBorderColor;
                                        savedFillColor = child.normalFillColor;
                                        panel.children[i].normalBorderColor = panel.normalBorderColor;
                                        panel.children[i].focusBorderColor = panel.focusBorderColor;
                                        panel.children[i].normalFillColor = panel.normalFillColor;
                                        panel.children[i].focusFillColor = panel.focusFillColor;
                                    }

                                    drawWidget(graphics, panel.children[i], false);
                                    if (panel.children[i].mirrorColors) {
                                        (child = panel.children[i]).normalBorderColor = savedBorderColor;
                                        child.focusBorderColor = savedFocusColor;
                                        child.normalFillColor = savedFillColor;
                                    }
                                }
                            }
                        }
                        break;
                    case 6:
                        drawList(graphics, (ListView)component);
                        break;
                    case 7:
                        graphics.setColor(component.focusBorderColor);
                        // Draws an up triangle whose tip is 4 pixels above the center and a down
                        // triangle whose tip is 3 below, each three rows deep: for y 0 and height
                        // 20 the tips are at 6 and 13.
                        drawY = component.x + component.width / 2;
                        drawSpan = component.y + component.height / 2 - 4;
                        textX = component.y + component.height / 2 + 3;
                        textY = 0;

                        while(textY < 3) {
                            graphics.drawLine(drawY - textY, drawSpan + textY, drawY + textY, drawSpan + textY);
                            graphics.drawLine(drawY - textY, textX - textY, drawY + textY, textX - textY);
                            ++textY;
                        }
                }
            }

            if (saveState) {
                restoreGraphics(graphics);
            }

        }
    }

    /**
     * Paints the component and then a bar from its left inner edge in focusBorderColor. Example:
     * inner width 50 with value 3 of total 4 gives 150 / 4 = 37 pixels. The clip keeps a value
     * above total from drawing outside the component.
     */
    public static void drawProgress(Graphics graphics, Component component, int value, int total) {
        drawWidget(graphics, component, true);
        saveGraphics(graphics);
        graphics.setClip(component.x, component.y, component.width, component.height);
        graphics.setColor(component.focusBorderColor);
        // Zero or negative values draw no bar, and a zero total leaves the division untouched.
        if (value > 0 && total > 0) {
            graphics.fillRect(component.x + component.borderWidth, component.y + component.borderWidth, (component.width - 2 * component.borderWidth) * value / total, component.height - 2 * component.borderWidth);
        }

        restoreGraphics(graphics);
    }

    /**
     * Paints up to visibleLines rows of the buffer, starting at topOffset. A row ends at a '\n',
     * which is not drawn, or after item.columns cells. Rows can be centered horizontally, and the
     * whole block vertically. Masked items show '*' in place of each character.
     */
    private static void drawText(Graphics graphics, TextItem item) {
        if (item.font != null && item.buffer != null) {
            textY = item.topOffset;
            lineY = 0;
            // Centering splits the spare width: inner 60 and a 6-cell row of 6-pixel characters
            // leave 24, so the row starts 12 pixels in.
            if (item.centered) {
                lineHeight = getWrapColumn(item, textY) * item.font.charWidth;
                charSpacing = (item.width - 2 * (item.borderWidth + item.padding) - lineHeight) / 2;
            } else {
                charSpacing = 0;
            }

            drawY = item.x + item.borderWidth + item.padding + charSpacing;
            drawSpan = item.y + item.borderWidth + item.padding;
            // Vertical centering moves the first row down by half the spare height: inner 40 with
            // two 10-pixel lines starts 10 lower.
            if (item.verticalCenter) {
                glyphCount = item.lineCount * item.font.lineHeight;
                if ((glyphIndex = item.height - 2 * (item.borderWidth + item.padding)) > glyphCount) {
                    drawSpan += (glyphIndex - glyphCount) / 2;
                }
            }

            textX = 0;
            // textX counts rows drawn and lineY counts cells in the current row.
            while(textY < item.length && textX < item.visibleLines) {
                // A newline starts the next row and takes no horizontal space.
                if (item.buffer[textY] == '\n') {
                    ++textX;
                    ++textY;
                    if (item.centered && textY < item.length) {
                        lineHeight = getWrapColumn(item, textY) * item.font.charWidth;
                        charSpacing = (item.width - 2 * (item.borderWidth + item.padding) - lineHeight) / 2;
                    }

                    drawY = item.x + item.borderWidth + item.padding + charSpacing;
                    drawSpan += item.font.lineHeight;
                    lineY = 0;
                    continue;
                }

                if (!item.masked) {
                    item.font.drawChar(graphics, item.buffer[textY], drawY, drawSpan);
                } else if (item.kind == 2 && ((InputField)item).cycling && textY == ((InputField)item).caret) {
                    item.font.drawChar(graphics, item.buffer[textY], drawY, drawSpan);
                } else {
                    item.font.drawChar(graphics, '*', drawY, drawSpan);
                }

                ++textY;
                // After columns cells the row is full, so x returns to the left edge and y moves
                // down one line.
                if ((glyphRow = ++lineY % item.columns) == 0) {
                    if (item.centered && textY < item.length) {
                        lineHeight = getWrapColumn(item, textY) * item.font.charWidth;
                        charSpacing = (item.width - 2 * (item.borderWidth + item.padding) - lineHeight) / 2;
                    }

                    drawY = item.x + item.borderWidth + item.padding + charSpacing;
                    drawSpan += item.font.lineHeight;
                    ++textX;
                    lineY = 0;
                    continue;
                }

                // A space that starts a wrapped line takes no room.
                if (glyphRow != 1 || textY == 1 || item.buffer[textY - 1] != ' ') {
                    drawY += item.font.charWidth;
                }
            }

        }
    }

    /**
     * Paints the visible rows with optional icons and a highlight on the selection, then the up
     * and down markers, then whatever part of the next row fits below. Synchronized with
     * deleteItem, so rows cannot vanish while they are being read.
     */
    private static synchronized void drawList(Graphics graphics, ListView list) {
        if (list.font == null) {
            return;
        }

        // Half the row spacing goes above each row's text, so the text sits in the middle of its
        // row band.
        drawSpan = list.rowSpacing >> 1;
        textX = list.x + list.indent + list.borderWidth + list.padding;
        textY = list.y + list.borderWidth + list.padding + drawSpan;
        drawX = textX - list.indent;
        // Shifts bind looser than + and -, so this is (padding + border) × 2, and further down
        // (indent - iconWidth) / 2 centers the icon in the indent.
        charSpacing = list.width - (list.padding + list.borderWidth << 1);
        glyphSpan = list.font.lineHeight + (drawSpan << 1);
        glyphCount = drawX + (list.indent - list.iconWidth >> 1);

        // drawY is the row index here, and visibleEnd remembers the first visible row for the
        // markers below.
        for(drawY = visibleEnd = list.topRow; drawY < visibleEnd + list.visibleRows && drawY < list.children.size(); ++drawY) {
            // The highlight fills the full row band, lineHeight plus the spacing, across the inner
            // width.
            if (list.selectedIndex == drawY && list.highlightSelection) {
                lineY = textY - drawSpan;
                graphics.setColor(list.focusFillColor);
                graphics.setClip(drawX, lineY, charSpacing, glyphSpan);
                graphics.fillRect(drawX, lineY, charSpacing, glyphSpan);
            }

            Binding binding = (Binding)list.children.elementAt(drawY);
            // Icons are centered vertically in the band and drawn by each row's handler; a row
            // without a handler gets no icon.
            if (list.hasIcons) {
                lineY = textY - drawSpan;
                lineY += glyphSpan - list.iconHeight >> 1;
                if (binding.handler != null) {
                    binding.handler.draw(graphics, glyphCount, lineY, list.iconWidth, list.iconHeight);
                }
            }

            list.font.drawString(graphics, binding.key, textX, textY);
            textY += list.font.lineHeight + list.rowSpacing;
        }

        // The up marker shows when rows lie above the window, and the down marker when rows lie
        // below it.
        if (visibleEnd > 0) {
            drawY = list.x + list.width - list.padding - list.borderWidth - 6;
            drawSpan = list.y + list.padding + list.borderWidth + 1;
            // Subtracting from 0xFFFFFF inverts each channel of the fill: 0x336699 gives 0xCC9966,
            // so the marker contrasts with the background.
            graphics.setColor(0xFFFFFF - list.normalFillColor);
            graphics.setClip(drawY, drawSpan, 6, 3);
            graphics.drawLine(drawY + 2, drawSpan, drawY + 2, drawSpan);
            graphics.drawLine(drawY + 1, drawSpan + 1, drawY + 3, drawSpan + 1);
            graphics.drawLine(drawY, drawSpan + 2, drawY + 4, drawSpan + 2);
        }

        if (visibleEnd + list.visibleRows < list.children.size()) {
            drawY = list.x + list.width - list.padding - list.borderWidth - 6;
            drawSpan = list.y + list.height - list.padding - list.borderWidth - 4;
            graphics.setColor(0xFFFFFF - list.normalFillColor);
            graphics.setClip(drawY, drawSpan, 5, 3);
            graphics.drawLine(drawY + 2, drawSpan + 2, drawY + 2, drawSpan + 2);
            graphics.drawLine(drawY + 1, drawSpan + 1, drawY + 3, drawSpan + 1);
            graphics.drawLine(drawY, drawSpan, drawY + 4, drawSpan);
        }

        // Draw the partially visible row below the last full one.
        visibleEnd += list.visibleRows;
        drawSpan = list.rowSpacing >> 1;
        lineY = textY - drawSpan;
        // barEnd is the number of pixels left between the next row's top and the inner bottom
        // edge.
        barEnd = list.y + list.height - list.padding - list.borderWidth - lineY;
        Binding next;
        if (visibleEnd < list.children.size() && barEnd > 0 && (next = (Binding)list.children.elementAt(visibleEnd)) != null) {
            // Text is drawn only when more than the half-spacing above it fits, clipped to the
            // remaining height; the icon gets that remaining height as well.
            if (barEnd > drawSpan) {
                list.font.drawString(graphics, next.key, textX, textY, list.width, barEnd - drawSpan);
            }

            if (list.hasIcons && next.handler != null) {
                next.handler.draw(graphics, glyphCount, lineY, list.iconWidth, barEnd);
            }
        }

    }
}
