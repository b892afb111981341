package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Monospaced text: every character takes one cell of charWidth by height pixels, drawn in this
 * font's own color. Each character is clipped to its cell, and to the box where one is given.
 */
public final class Font {

   public int charWidth;

   public int height;

   /**
    * Line pitch: the cell height and one pixel between lines.
    */
   public int lineHeight;

   public int color;

   private javax.microedition.lcdui.Font font;

   public Font(javax.microedition.lcdui.Font font, int color) {
       super();

       this.font = font;
       this.color = color;
       // The wider of W and M, so any character fits one cell even in a proportional font;
       // narrower ones leave space.
       charWidth = Math.max(font.charWidth('W'), font.charWidth('M'));
       height = font.getHeight();
       lineHeight = height + 1;
   }

   public final void drawChar(Graphics g, char c, int x, int y) {
       drawCell(g, c, x, y, x, y, charWidth, height);
   }

   public final void drawString(Graphics g, String s, int x, int y) {
       for (int i = 0; i < s.length(); i++) {
           // No box here, so each character is clipped only to its own cell.
           drawChar(g, s.charAt(i), x + i * charWidth, y);
       }
   }

   public final void drawString(Graphics g, String s, int x, int y, int width, int height) {
       drawChars(g, s.toCharArray(), x, y, width, height);
   }

   public final void drawChars(Graphics g, char[] cs, int x, int y, int width, int height) {
       drawGlyphs(g, cs, x, y, width, height, 0, 0);
   }

   /**
    * Draws cs from index start, cells gap pixels apart, as far as the box reaches.
    */
   public final void drawGlyphs(Graphics g, char[] cs, int x, int y, int width, int height, int start, int gap) {
       int cx = x;
       // Stops at the first cell starting past the box's right edge; the last cell drawn may be
       // cut by drawCell.
       for (int i = start; i < cs.length && cx < x + width; i++) {
           drawCell(g, cs[i], cx, y, x, y, width, height);
           // With a charWidth of 6 and a gap of 1, cells start at x, x + 7, x + 14.
           cx += charWidth + gap;
       }
   }

   private void drawCell(Graphics g, char c, int x, int y, int boxX, int boxY, int boxWidth, int boxHeight) {
       int left = Math.max(x, boxX);
       int top = Math.max(y, boxY);
       int right = Math.min(x + charWidth, boxX + boxWidth);
       int bottom = Math.min(y + this.height, boxY + boxHeight);
       // A cell wholly outside the box draws nothing and leaves the clip as it was.
       if (right <= left || bottom <= top) {
           return;
       }
       // The clip stays narrowed to this cell afterwards; later drawing has to set its own.
       g.setClip(left, top, right - left, bottom - top);
       g.setFont(font);
       g.setColor(color);
       g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
   }

}
