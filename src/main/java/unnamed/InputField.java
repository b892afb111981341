package unnamed;

/**
 * Multi-tap text field. The character being chosen sits at caret while keyPending is set; tapIndex
 * counts the taps of lastKey.
 */
public final class InputField extends TextItem {

   /**
    * Static, so all fields share one tap time and one blink time.
    */
   public static long lastKeyTime = 0L;

   public static long lastBlinkTime = 0L;

   public int caret;

   public int caretLine;

   public int lastKey;

   public int tapIndex;

   public boolean keyPending;

   public boolean cycling;

   public boolean blinkOn;

   public boolean numeric;

   public boolean cursorEnabled = true;

   /**
    * Draws the candidate strip and the hint bar while focused.
    */
   public boolean showText = true;

   public char[] placeholder;

   public int cursorColor;

   /**
    * Colors are 0xRRGGBB values.
    */
   public int backColor = 0x333333;

   public int cellColor = 0x6666CC;

   public int cellGap = 1;

   public int extraHeight = 2;

}
