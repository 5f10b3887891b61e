/*
 * Checks the Inventory grid: items fill rows left to right, actionItem maps a click to a slot and
 * takes the item there, and removals close the gap.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InventoryTest {
    @Test
    void slotsFillRowByRowAndTakingShiftsTheRest() {
        // Two rows of three: the fourth item wraps to row 1, column 0.
        Inventory inventory = new Inventory(2, 3);
        inventory.putItem(Inventory.Item.CODE);
        inventory.putItem(Inventory.Item.KEY);
        inventory.putItem(Inventory.Item.FLASH);
        inventory.putItem(Inventory.Item.PUZZLE);
        assertEquals(Inventory.Item.PUZZLE, inventory.getItems()[1][0]);
        assertNull(inventory.getItems()[1][1]);
        // With 35-pixel slots, x = 40, y = 5 hits row 0, column 1 and takes KEY; FLASH then moves
        // back into that slot.
        assertEquals(Inventory.Item.KEY, inventory.actionItem(35 + 5, 5, 35));
        assertEquals(Inventory.Item.FLASH, inventory.getItems()[0][1]);
        assertEquals(Inventory.Item.NONE, inventory.actionItem(35 + 5, 35 + 5, 35), "empty slot");
        // x = 110 is column 3, past the three columns, and x = -36 is left of the grid; both give
        // NONE without throwing.
        assertEquals(Inventory.Item.NONE, inventory.actionItem(3 * 35 + 5, 5, 35), "beyond the columns");
        assertEquals(Inventory.Item.NONE, inventory.actionItem(-36, 35 + 5, 35), "left of the grid");
        assertEquals(3, inventory.getItems()[0].length);
    }

    @Test
    void countingAndRemovingTakeOneItemAtATime() {
        Inventory inventory = new Inventory(6, 6);
        // Removing an absent item changes nothing; with two FLASH, one removal takes the first, so
        // KEY moves to the front.
        inventory.rmItem(Inventory.Item.FLASH);
        inventory.putItem(Inventory.Item.FLASH);
        inventory.putItem(Inventory.Item.KEY);
        inventory.putItem(Inventory.Item.FLASH);
        inventory.rmItem(Inventory.Item.FLASH);
        assertEquals(1, inventory.countItem(Inventory.Item.FLASH));
        assertEquals(Inventory.Item.KEY, inventory.getItems()[0][0]);
    }
}
