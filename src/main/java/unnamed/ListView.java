package unnamed;

import java.util.Vector;

/**
 * A list component that keeps its items in an untyped Vector. The selection wraps round at either
 * end only when wrapAround is set.
 */
public final class ListView extends Component {
    
   public Vector children = new Vector();
   
   public int visibleRows;
   
   public int rowGap;
      
   public int indent;
   
   public boolean visible = true;
   
   public boolean wrapAround = false;
   
   public boolean highlightSelection = true;
   
   protected boolean hasIcons = false;
   
   protected int selectedIndex;
   
   protected int maxLabelLength;
   
   protected int rowSpacing;
   
   protected int topRow;
   
   protected int iconHeight;
   
   protected int iconWidth;
   
   protected Font font;

}
