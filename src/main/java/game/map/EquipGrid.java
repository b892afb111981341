/*
 * Keeps six equipment slots, each holding at most one Structure picked by the item's kind, and
 * enforces magic and luck requirements. put first checks the item with canFit on a trial copy,
 * then displaces any item already in the target slot and stores the new one. remove clears a slot
 * and then drops items whose requirements no longer hold, which can cascade through recursive
 * calls. Equipped bonuses feed back into these checks, and paint draws the slots as a two-by-three
 * grid.
 */
package game.map;

import javax.microedition.lcdui.Graphics;

import unnamed.Font;

public final class EquipGrid {

    /**
     * @return the slot index for an item kind, or -1 if the kind has no slot
     */
    public static int slotIndex(int kind) {
        // Kinds 1 to 6 map onto slots 0 to 5 in order, so kind 4 lands in slot 3.
        switch (kind) {
            case 1 :
                return 0;
            case 2 :
                return 1;
            case 3 :
                return 2;
            case 4 :
                return 3;
            case 5 :
                    return 4;
            case 6 :
                    return 5;
        }
        return -1;
    }

    public final boolean remove(Structure i, int magic, int luck, boolean notify) {
        // Starting at 6, one past the last slot, means that if reading i.kind throws, as for a
        // null item, the range check below rejects the call and remove returns false.
        int slotIdx = 6;
        try {
            slotIdx = slotIndex(i.kind);
        }
        catch (Exception e) {}
        if (slotIdx < 0 || slotIdx >= slotCount)
            return false;
        if (slots[slotIdx] == null)
            return false;
        // Only an item of the same typeId as the stored one is removed; another item of the same
        // kind leaves the slot untouched.
        if (slots[slotIdx].typeId != i.typeId)
            return false;
        slots[slotIdx].equipped = 0;
        slots[slotIdx] = null;

        // Totals count only the items still worn, because the removed item is already out of the
        // slots. Example: magic 3 plus a remaining bonus of 2 gives 5, so an item needing 6 magic
        // is dropped next.
        int totalMagic = magic + getBonus(6);
        int totalLuck  = luck + getBonus(7);
        // Unequip to fit requirements
        for (int p = 0; p < slotCount; p++) {
            if (slots[p] != null
             && (totalMagic < slots[p].needMagic || totalLuck < slots[p].needLuck)) {
                // The recursive call rechecks the other slots with fresh totals, so a chain of
                // dependent items is dropped one at a time; its notify is false, so only the outer
                // call notifies the owner.
                remove(slots[p], magic, luck, false);
                break;
            }
        }
        if (owner != null && notify)
            owner.notifyChanged();
        return true;
    }

    public final Structure getSlot(int index) {
        // Out-of-range indexes give null, the same as an empty slot.
        if (index >= 0 && index < slotCount)
            return slots[index];
        return null;
    }

    public final int getBonus(int stat) {
        // Any stat from 1 to 9 yields the sum of the bonus field of every occupied slot; other
        // stat values give 0.
        int amount = 0;
        for (int p = 0; p < slotCount; p++) {
            if (slots[p] == null)
                continue;
            if (stat >= 1 && stat <= 9)
                amount += slots[p].bonus;
        }
        return amount;
    }
    
    private void drawSlot(Graphics g, int x, int y, int index, int id) {
        boolean used = slots[index] != null && slots[index].typeId == id;
        // A slot whose item's typeId equals id is highlighted: RGB 0x00C0FF for a match, 0x004080
        // otherwise.
        int color = (used ? 192 << 8 | 255 << 0 : 64 << 8 | 128 << 0);
        g.setColor(color);
        // Clipping to the 16 by 16 cell keeps the item image inside its slot.
        g.setClip(x, y, 16, 16);
        g.fillRect(x, y, 16, 16); // slot
        if (slots[index] != null) { // item
            slots[index].drawAt(g, x + 1, y + 1);
        }
    }

    public EquipGrid(Equipment owner, int slots) {
        this.owner = owner;
        this.capacity = slots;
        // The array length comes from slotCount, not from the slots argument, which is kept as
        // capacity and copied into canFit's trial grids.
        this.slots = new Structure[slotCount];
    }

    private boolean canFit(Structure i, int magic, int luck) {
        EquipGrid grid = this;
        // slotIndex must give a valid index here; put checks the range before calling canFit.
        int slotIdx = slotIndex(i.kind);
        // check the requirements against a copy without the item in the target slot
        while (grid.slots[slotIdx] != null) {
            // Each pass copies the slot references into an ownerless grid and removes the target
            // item there, which also drops items that depended on it; the target slot is then
            // empty, so the loop ends after one pass.
            EquipGrid testGrid = new EquipGrid(null, grid.capacity);
            for (int p = 0; p < slotCount; p++) {
                testGrid.slots[p] = grid.slots[p];
            }
            testGrid.remove(testGrid.slots[slotIdx], magic, luck, false);
            grid = testGrid;
        }
        // Example: magic 4 with a remaining bonus of 1 against an item needing 5 magic passes,
        // since 5 is not below 5.
        if (magic + grid.getBonus(6) < i.needMagic
         || luck  + grid.getBonus(7) < i.needLuck)
            return false;
        return true;
    }

    public final boolean put(Structure i, int magic, int luck, boolean notify) {
        int slotIdx = slotIndex(i.kind);
        System.out.println("eq type: " + slotIdx);
        if (slotIdx < 0 || slotIdx >= slotCount)
            return false;
        // Requirements are checked before anything is displaced, so a failed put leaves the grid
        // unchanged.
        if (!canFit(i, magic, luck))
            return false;
        if (slots[slotIdx] != null) {
            // The old item is removed without notification; the owner is notified once below.
            remove(slots[slotIdx], magic, luck, false);
        }
        i.equipped = 1;
        slots[slotIdx] = i;
        if (owner != null)
            owner.notifyChanged();
        return true;
    }

    public final void paint(Graphics g, int x, int y, Font menuFont, String type, int id) {
        // The panel is 42 by 68 pixels: a black frame around a dark grey area, under a 10 pixel
        // strip that holds the type label.
        int w = 42;
        int h = 68;
        g.setClip(x, y, w, h);
        g.setColor(0, 0, 0);
        g.fillRect(x, y, w, h);
        g.setColor(32,32,32);
        g.fillRect(x + 2, y + 10, w - 4, h - 12);
        menuFont.drawString(g, type, x + 12, y + 2);
        // Cells step 18 pixels, a 16 pixel item plus a 2 pixel gap; the two columns end at x + 38
        // and the three rows at y + 64, inside the panel.
        int slotWidth  = 2 + 16; // items are 16px
        int slotHeight = 2 + 16;
        int x2 = x + 4;
        int y2 = y + 12;
        // Rows show slots 3 and 2, then 0 and 1, then 4 and 5, left to right.
        drawSlot(g, x2, y2, 3, id);
        drawSlot(g, x2 + slotWidth, y2, 2, id);
        y2 += slotHeight;
        drawSlot(g, x2, y2, 0, id);
        drawSlot(g, x2 + slotWidth, y2, 1, id);
        y2 += slotHeight;
        drawSlot(g, x2, y2, 4, id);
        drawSlot(g, x2 + slotWidth, y2, 5, id);
    }

    /**
     * Indexed by slotIndex of the item kind; null means empty.
     */
    private Structure slots[];

    private int capacity = defaultSlots;

    public static int defaultSlots = 4;
    private static int slotCount = 6;
    
    /**
     * Notified after changes; null for the trial grids built in canFit.
     */
    private Equipment owner;
}
