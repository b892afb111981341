package game.map;

/**
 * Global switches, read and set as static fields.
 */
public final class Settings {
    /**
     * Shows every unit's health bar.
     */
    public static boolean debugView = false;
}
