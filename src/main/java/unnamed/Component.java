package unnamed;

/**
 * The base of every widget. kind tells Ui how to draw it and which keys it takes (0 box, 1 text
 * block, 2 input field, 3 image, 4 label, 5 panel, 6 list, 7 scroll arrow).
 */
public class Component {

   /**
    * Raw key code of the fire (select) key.
    */
   public static int FIRE_KEY = -5;

   public int kind;

   public int x;

   public int y;

   public int width;

   public int height;

   /**
    * Sizes in pixels: a 1 px border and 2 px of padding unless changed.
    */
   public int borderWidth = 1;

   public int padding = 2;

   public boolean focusable = true;

   public boolean focused = false;

   public boolean interactive = true;

   public boolean visible = true;

   /**
    * The offset a panel last moved this child by.
    */
   public int shiftX;

   public int shiftY;

   public int slotIndex = -1;

   /**
    * The component this one acts on, such as the list behind a scroll arrow.
    */
   public Component owner;

   /**
    * Drawn in the colors of the panel that holds it.
    */
   public boolean mirrorColors;

   public int normalBorderColor;

   public int focusBorderColor;

   public int normalFillColor;

   public int focusFillColor;

}
