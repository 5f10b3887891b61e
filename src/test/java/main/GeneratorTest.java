/*
 * Checks Generator: loading a room file, the layout rules every shipped room keeps, how puzzle
 * values are dealt, and which rooms fill the item and dialog lists.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeneratorTest {
    @Test
    void loadsTheRoomFormat() {
        Level test = Generator.loadLevel("map/levelTest.txt");
        assertEquals(3, test.getLevel().length);
        // A Point is (x, y) while getLevel is indexed [row][column], so [0][2] is row 0, column 2.
        assertEquals(new Point(1, 1), test.getHeroPoint());
        assertEquals('#', test.getLevel()[0][2]);
    }

    /** The room rules that the walking code relies on, for every shipped room. */
    @Test
    void shippedRoomsFitAndAreClosed() {
        for (int n = 1; n <= 12; n++) {
            Level level = Generator.loadLevel("map/level" + n + ".txt");
            int[][] cells = level.getLevel();
            // Each room fits 9 rows by 19 columns, keeps floor, hero and unit characters off its
            // edge, and holds exactly one hero.
            assertTrue(cells.length <= 9 && cells[0].length <= 19, "room " + n + " fits");
            int heroes = 0;
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    boolean border = i == 0 || j == 0 || i == cells.length - 1 || j == cells[i].length - 1;
                    assertFalse(border && ".@BAGWMCSNKX".indexOf(cells[i][j]) >= 0, "room " + n + " border at " + j + "," + i);
                    heroes += cells[i][j] == '@' ? 1 : 0;
                }
            }
            assertEquals(1, heroes, "room " + n);
        }
    }

    @Test
    void puzzleDealsEveryValueInTurn() {
        // 25 cells dealt over 10 values in turn: 25 = 2 × 10 + 5, so values 0 to 4 get a third
        // cell and values 5 to 9 get two.
        int[][] puzzle = Generator.generatePuzzle(5, 5, 10);
        assertEquals(5, puzzle[4].length);
        int[] counts = new int[10];
        for (int[] row : puzzle) for (int v : row) counts[v]++;
        assertArrayEquals(new int[]{3, 3, 3, 3, 3, 2, 2, 2, 2, 2}, counts);
    }

    @Test
    void boxesReplaceTheListOnlyInRoomsThatHaveItems() {
        LinkedList<Inventory.Item> stuff = new LinkedList<>(List.of(Inventory.Item.KEY));
        // Room 2 leaves the list as it is, still KEY; room 9 replaces it with FLASH and CODE.
        Generator.fillStuff(stuff, 2);
        assertEquals(List.of(Inventory.Item.KEY), stuff);
        Generator.fillStuff(stuff, 9);
        assertEquals(List.of(Inventory.Item.FLASH, Inventory.Item.CODE), stuff);
    }

    @Test
    void linesAccumulateAndUnitsWithoutLinesAddNone() {
        LinkedList<String> dialogs = new LinkedList<>();
        // Two DOOR_NUMBER_DEF calls, in rooms 5 and 10, plus the BOT and GOTH calls leave four
        // lines; the third is the plain door line.
        Generator.fillDialogs(dialogs, Level.UnitType.DOOR_NUMBER_DEF, 5, 0);
        Generator.fillDialogs(dialogs, Level.UnitType.DOOR_NUMBER_DEF, 10, 0);
        Generator.fillDialogs(dialogs, Level.UnitType.BOT, 1, 0);
        Generator.fillDialogs(dialogs, Level.UnitType.GOTH, 4, 0);
        assertEquals(4, dialogs.size());
        assertEquals("Обычная дверь", dialogs.get(2));
    }
}
