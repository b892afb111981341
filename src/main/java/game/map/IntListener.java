/*
 * Callback interface that receives one int, the new value, through onChange.
 */
package game.map;

public  interface IntListener {
    public void onChange(int newValue);
}
