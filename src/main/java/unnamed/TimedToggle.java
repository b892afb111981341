/*
 * Holds a boolean that activate sets and, given a positive interval, schedules to flip once; the
 * flip happens lazily inside isActive after the deadline passes, and a deadline of -1 means none
 * is pending.
 */
package unnamed;

public final class TimedToggle {
    
   
   private boolean state;

   private long deadline = -1;
    
   public TimedToggle(boolean initialState) {
       super();
       state = initialState;
   }
    
   public final void activate(boolean st, long interval) {
       state = st;
       if (interval > 0) {
          deadline = System.currentTimeMillis() + interval;
       } else {
          deadline = -1;
       }
   }
   
   public final boolean isActive() {
       if ((deadline > 0) && (System.currentTimeMillis() > deadline)) {
          state = !state;
          deadline = -1;
       }
       
       return state;
   }

}
