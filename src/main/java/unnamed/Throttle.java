/*
 * Paces a run of ticks: after begin, each tick coming more than interval milliseconds after the
 * last counted one advances count, and every threshold such steps complete a cycle. A positive
 * limit ends the run after that many cycles; a negative one keeps cycles at zero, so the run
 * continues.
 */
package unnamed;

public final class Throttle {
    
   
   private static long DEFAULT_DELAY = 100;
   
   private static int IDLE = 0;
   
   private static int RUNNING = 2;
   
   
   
   
   private int phase = IDLE;
   
   private int limit = 0;
   
   private int threshold = 1;
   
   private int count = 0;
   
   private int cycles = 0;
   
   private long interval = DEFAULT_DELAY;
   
   private long lastTime = 0;
   
   public Throttle(int rate, long interval) {
       super();
       
       threshold = 2;
       this.interval = interval;
   }
   
   /**
    * Resets first, so a repeated begin restarts counting; the current time becomes the baseline
    * for the first interval.
    */
   public final void begin(int max) {
       reset();
       if (threshold == 1) {
           return;
       }
       limit = max;
       lastTime = System.currentTimeMillis();
       phase = RUNNING;
   }
   
   private void reset() {
       limit = 0;
       cycles = 0;
       count = 0;
       lastTime = 0;
       phase = IDLE;
   }
   
   public final boolean isRunning() {
       if (phase == RUNNING) {
           return true;
       }
       return false;
   }
   
   
   public final int tick() {
       if (isRunning()) {
           long now = System.currentTimeMillis();
       
           long delta = (now - lastTime);
       
           if (delta > interval) {
               count++;
               if (count >= threshold) {
                   count = 0;
                   cycles++;
                   if ((limit > 0) && (cycles >= limit)) {
                       reset();
                   }
                   else if (limit < 0) {
                       cycles = 0;
                   }
               }
               lastTime = now;
           }
       }
       // Returns the step count within the current cycle, which is zero while idle or right after
       // a cycle completes.
       return count;
   }
    

}
