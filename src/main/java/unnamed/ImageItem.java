package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shows the part of image that starts at anchorX, anchorY.
 */
public final class ImageItem extends Component {

   public Image image;

   /**
    * Image coordinates, not screen ones.
    */
   public int anchorX;

   public int anchorY;

}
