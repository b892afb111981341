package game.map;

/**
 * A thing on the map or in a bag. kind 1 to 6 picks an equipment slot; equipped is 1 while the
 * item sits in an EquipGrid. bonus adds to the stats, needMagic and needLuck are what wearing it
 * takes, rank widens the reach and tier shortens the attack bar of an item in slot 0.
 */
public class Structure extends Sprite {
    public int kind;
    public int typeId;
    /**
     * Tested against 1 only; any other value counts as not worn.
     */
    public int equipped;
    public int needMagic;
    public int needLuck;
    public int bonus;
    public int rank;
    public int tier;
}
