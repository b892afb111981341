package game.map;

import java.util.Vector;

/**
 * A unit's gear: the EquipGrid of worn items and the bag, a Vector of at most capacity
 * Structures.
 */
public final class Equipment {

    public static int defaultSlots = EquipGrid.defaultSlots;
    public static int defaultCapacity = 20;

    public EquipGrid grid;
    public Vector items = new Vector();
    public int capacity;

    private Unit owner;

    public Equipment(Unit owner, int slots, int capacity) {
        this.owner = owner;
        this.capacity = capacity;
        this.grid = new EquipGrid(this, slots);
    }

    /**
     * @return false when the bag is full
     */
    public final boolean addItem(Structure item) {
        // A capacity of 0 or less refuses every item, and items already above capacity are kept.
        if (items.size() >= capacity)
            return false;
        items.addElement(item);
        return true;
    }

    public final Structure getItem(int slot) {
        return grid.getSlot(slot);
    }

    public final int getBonus(int stat) {
        return grid.getBonus(stat);
    }

    /**
     * The grid changed: the owner's stats are loaded again.
     */
    public final void notifyChanged() {
        // An Equipment without an owner only keeps its grid; nothing is reloaded.
        if (owner != null)
            owner.loadStats();
    }
}
