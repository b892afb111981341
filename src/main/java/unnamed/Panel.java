package unnamed;

/**
 * Holds child widgets in slots. focusedSlot is -1 when no child has focus; the key actions below
 * move the focus to the next or previous slot.
 */
public final class Panel extends Component {

   public Component[] children;

   /**
    * Starts with no child focused; the key actions move focus from here.
    */
   public int focusedSlot = -1;

   public TextItem titleLabel;

   public Font font;

   public int gap;

   /**
    * Either of the two codes moves focus forward, as keyPrevA and keyPrevB move it back.
    */
   public int keyNextA;

   public int keyNextB;

   public int keyPrevA;

   public int keyPrevB;

}
