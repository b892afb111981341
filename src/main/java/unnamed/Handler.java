package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation strip cut from a sheet image: the strip starts at x, y of the sheet and holds
 * frameCount frames side by side.
 */
public final class Handler {

   private Image image;

   private int x;

   private int y;

   private int width;

   private int height;

   private int frameCount = 1;

   private int frame;

   private long playStart;

   private long playEnd;

   private long playInterval = 1;

   /**
    * Decides how long the strip is shown, as an overlay.
    */
   public TimedToggle timer = new TimedToggle(false);

   public Handler(Image image, int x, int y, int width, int height) {
       super();

       this.image = image;
       this.x = x;
       this.y = y;
       this.width = width;
       this.height = height;
   }

   public final void setFrameCount(int count) {
       if (count > 0) {
           // Counts of 0 or less are ignored, keeping getWidth's divisor positive.
           frameCount = count;
       }
   }

   public final void setFrame(int frame) {
       this.frame = frame;
   }

   public final int getFrame() {
       return frame;
   }

   public final int getWidth() {
       // The strip splits evenly: 64 px with 4 frames gives 16.
       return width / frameCount;
   }

   public final int getHeight() {
       return height;
   }

   /**
    * Steps through the frames, one every interval ms, for steps steps.
    */
   public final void play(int steps, long interval) {
       playStart = System.currentTimeMillis();
       // An interval of 0 or less becomes 1 ms, so drawRegion never divides by zero.
       playInterval = interval > 0 ? interval : 1;
       // 4 steps at 100 ms end 400 ms after the start.
       playEnd = playStart + steps * playInterval;
   }

   public final boolean isAnimating() {
       return System.currentTimeMillis() < playEnd;
   }

   public final void draw(Graphics g, int x, int y) {
       draw(g, x, y, getWidth(), height);
   }

   /**
    * Draws the frame inside a width by height box at x, y.
    */
   public final void draw(Graphics g, int x, int y, int width, int height) {
       // A box larger than a frame is narrowed so neighbouring frames don't show.
       drawRegion(g, x, y, x, y, Math.min(width, getWidth()), Math.min(height, this.height));
   }

   /**
    * Draws the frame at x, y, showing only the given rectangle of the screen.
    */
   public final void drawRegion(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
       if (image == null) {
           return;
       }
       int shown = frame;
       if (isAnimating()) {
           // Frames advance from the set frame by the intervals passed; after playEnd the set
           // frame shows again.
           shown += (int)((System.currentTimeMillis() - playStart) / playInterval);
       }
       g.setClip(clipX, clipY, clipWidth, clipHeight);
       // The frame wraps: frame 5 of 4 shows frame 1, and the sheet is shifted so that frame lands
       // at x, y.
       g.drawImage(image, x - this.x - (shown % frameCount) * getWidth(), y - this.y, Graphics.TOP | Graphics.LEFT);
   }

}
