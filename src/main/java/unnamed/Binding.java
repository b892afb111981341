/*
 * Pairs a string key with an arbitrary value and an optional Handler; the two-argument constructor
 * leaves the handler null.
 */
package unnamed;

public final class Binding {
    
   String key = "";
   
   Object value = null;
   
   Handler handler = null;
   

   

   public Binding(String key, Object value) {
       super();
       
       this.key = key;
       this.value = value;
   }
   
   public Binding(String key, Object value, Handler handler) {
       super();
       
       this.key = key;
       this.value = value;
       this.handler = handler;
   }

}
