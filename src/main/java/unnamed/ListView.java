package unnamed;

import java.util.Vector;

/**
 * A list component that keeps its items in an untyped Vector and stays disabled until enabled is
 * set.
 */
public final class ListView extends Component {
    
   public Vector children = new Vector();
   
   public int selectedIndex;
   
   public int topIndex;
      
   public int itemCount;
   
   public boolean visible = true;
   
   public boolean enabled = false;
   
   public boolean highlightSelection = true;
   
   protected boolean dirty = false;
   
   protected int originX;
   
   protected int originY;
   
   protected int offsetX;
   
   protected int offsetY;
   
   protected int maxItems;
   
   protected int pageSize;
   
   protected Font listener;

}
