package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Text block or label. The text sits in buffer, length characters long, wrapped at columns
 * characters a line; topLine and topOffset are the first line shown and where it starts.
 */
public class TextItem extends Component {

   public Font font;

   public char[] buffer;

   public int capacity;

   /**
    * Only the first length characters of buffer are text; readers build strings from buffer[0,
    * length).
    */
   public int length;

   public int column;

   public int columns;

   public int lineCount;

   public int visibleLines;

   /**
    * Counts from 0; scrolling down one line on the stats screen makes it 1.
    */
   public int topLine;

   public int topOffset;

   public boolean autoScroll;

   public boolean centered;

   public boolean verticalCenter;

   public boolean masked;

   /**
    * Set when the label is picked; findFlaggedSlot clears it.
    */
   public boolean activated;

   /**
    * A label with an image draws the image instead of its text.
    */
   public Image image;

}
