/*
 * Checks the equipment grid that a unit owns, along with the attack and need checks that read its
 * summed bonuses. An item's kind picks its slot: kinds 1 to 5 go into slots 0 to 4, and kind 0
 * fits none. An item's need is met by the unit's own magic or luck plus the bonus of the other
 * equipped items. Removing an item also takes off any item whose need then fails.
 */
package game.map;

import static org.junit.Assert.*;

import org.junit.Test;

/** EquipGrid through Equipment into the owner's stats. */
public class EquipmentTest {

    static Structure item(int kind, int typeId, int bonus, int needMagic, int needLuck) {
        Structure s = new Structure();
        s.kind = kind;
        s.typeId = typeId;
        s.bonus = bonus;
        s.needMagic = needMagic;
        s.needLuck = needLuck;
        return s;
    }

    /**
     * Each test unit starts at attack 5, so getAttack minus 5 is the summed bonus of what is
     * equipped.
     */
    static Unit unit(int magic, int luck) {
        Unit u = new Unit();
        u.attack = 5;
        u.magic = magic;
        u.luck = luck;
        return u;
    }

    @Test
    public void equippingRaisesStatsAndUnequippingLowersThem() {
        Unit u = unit(0, 0);
        Structure sword = item(1, 11, 2, 0, 0);
        assertTrue(u.equipment.grid.put(sword, u.magic, u.luck, true));
        assertEquals(1, sword.equipped);
        assertSame(sword, u.equipment.getItem(0));
        // 5 base attack plus the sword's bonus of 2.
        assertEquals(7, u.getAttack());
        assertTrue(u.equipment.grid.remove(sword, u.magic, u.luck, true));
        assertEquals(0, sword.equipped);
        assertNull(u.equipment.getItem(0));
        assertEquals(5, u.getAttack());
    }

    @Test
    public void unmetNeedsLeaveTheGridUnchanged() {
        Unit u = unit(5, 2);
        Structure helmet = item(2, 12, 1, 0, 0);
        u.equipment.grid.put(helmet, u.magic, u.luck, true);
        // This item needs magic 9 against the unit's 5 plus the helmet's 1. The next one needs
        // luck 9 against 2 plus 1.
        assertFalse(u.equipment.grid.put(item(2, 22, 9, 9, 0), u.magic, u.luck, true));
        assertFalse(u.equipment.grid.put(item(3, 13, 9, 0, 9), u.magic, u.luck, true));
        assertSame(helmet, u.equipment.getItem(1));
        assertNull(u.equipment.getItem(2));
        assertEquals(6, u.getAttack());
        // no slot for kind 0
        assertFalse(u.equipment.grid.put(item(0, 1, 1, 0, 0), u.magic, u.luck, true));
    }

    @Test
    public void anItemsBonusCanMeetAnotherItemsNeedAndItsRemovalDropsIt() {
        Unit u = unit(5, 0);
        Structure sword = item(1, 11, 2, 0, 0);
        Structure ring = item(5, 15, 1, 7, 0);
        // The ring needs magic 7. The unit's 5 falls short, but 5 plus the sword's 2 reaches it,
        // so pulling the sword later takes the ring off too.
        assertFalse(u.equipment.grid.put(ring, u.magic, u.luck, true));
        assertTrue(u.equipment.grid.put(sword, u.magic, u.luck, true));
        assertTrue(u.equipment.grid.put(ring, u.magic, u.luck, true));
        assertEquals(8, u.getAttack());
        u.equipment.grid.remove(sword, u.magic, u.luck, true);
        assertEquals(0, ring.equipped);
        assertNull(u.equipment.getItem(4));
        assertEquals(5, u.getAttack());
    }

    @Test
    public void puttingIntoAFilledSlotReplacesTheOldItem() {
        Unit u = unit(0, 0);
        Structure old = item(3, 13, 1, 0, 0);
        Structure better = item(3, 23, 3, 0, 0);
        u.equipment.grid.put(old, 0, 0, true);
        // better has bonus 3, so attack becomes 5 + 3, and the old armour's 1 no longer counts.
        assertTrue(u.equipment.grid.put(better, 0, 0, true));
        assertEquals(0, old.equipped);
        assertSame(better, u.equipment.getItem(2));
        assertEquals(8, u.getAttack());
    }

    @Test
    public void replacingCountsTheBonusOfEveryOtherSlot() {
        Unit u = unit(0, 0);
        u.equipment.grid.put(item(5, 15, 3, 0, 0), 0, 0, true);
        u.equipment.grid.put(item(3, 13, 1, 0, 0), 0, 0, true);
        // the ring in slot 4 meets the new armour's need once the old armour is off
        assertTrue(u.equipment.grid.put(item(3, 23, 2, 3, 0), 0, 0, true));
        assertEquals(23, u.equipment.getItem(2).typeId);
    }

    @Test
    public void removeNeedsTheSameTypeInTheSlot() {
        Unit u = unit(0, 0);
        u.equipment.grid.put(item(4, 14, 1, 0, 0), 0, 0, true);
        // Removal fails for a different typeId in the filled slot 3, for null, and for a kind
        // whose slot is empty.
        assertFalse(u.equipment.grid.remove(item(4, 99, 1, 0, 0), 0, 0, true));
        assertFalse(u.equipment.grid.remove(null, 0, 0, true));
        assertFalse(u.equipment.grid.remove(item(1, 11, 1, 0, 0), 0, 0, true));
        assertNotNull(u.equipment.getItem(3));
    }

    @Test
    public void theBagHoldsAtMostItsCapacity() {
        // Capacity 2 and no owner; the third addItem is refused instead of growing the list.
        Equipment e = new Equipment(null, Equipment.defaultSlots, 2);
        assertTrue(e.addItem(item(1, 1, 0, 0, 0)));
        assertTrue(e.addItem(item(1, 2, 0, 0, 0)));
        assertFalse(e.addItem(item(1, 3, 0, 0, 0)));
        assertEquals(2, e.items.size());
    }

    @Test
    public void canUseCountsTheEquipmentBonus() {
        Unit u = unit(5, 0);
        Structure ring = item(5, 15, 1, 7, 0);
        assertFalse(u.canUse(ring));
        u.equipment.grid.put(item(1, 11, 2, 0, 0), u.magic, u.luck, true);
        assertTrue(u.canUse(ring));
    }
}
