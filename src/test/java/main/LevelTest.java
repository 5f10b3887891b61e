/*
 * Checks hero movement in Level: bumping a non-floor cell records it and reports it once, stepping
 * onto floor moves the hero, and goToStart and goToEnd jump only onto floor.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class LevelTest {
    /**
     * Builds a room from character rows with start (1, 1) and end (3, 1), as (x, y).
     */
    private static Level level(String... rows) {
        int[][] cells = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) cells[i] = rows[i].chars().toArray();
        return new Level(cells, new Point(1, 1), new Point(3, 1));
    }

    @Test
    void heroEntersFloorOnlyAndEveryOtherCellIsACollision() {
        String chars = "><#+*BAGWMCSNKX";
        Level.UnitType[] types = {Level.UnitType.NEXT_LVL, Level.UnitType.PREV_LVL, Level.UnitType.WALL,
                Level.UnitType.WALL, Level.UnitType.WALL, Level.UnitType.BOT, Level.UnitType.AGENT,
                Level.UnitType.GOTH, Level.UnitType.WOMAN, Level.UnitType.MAN, Level.UnitType.CHIEF,
                Level.UnitType.DOOR_NUMBER_SECRET, Level.UnitType.DOOR_NUMBER_DEF, Level.UnitType.DOOR_WITH_KEY,
                Level.UnitType.BOX};
        for (int i = 0; i < chars.length(); i++) {
            // The hero at (2, 1) moves right into the tested character at (3, 1): he stays put,
            // that character and its position are kept, and popCollision gives its type once while
            // getLast keeps it.
            Level level = level("#####", "#.@" + chars.charAt(i) + "#", "#####");
            level.moveHero(1, 0);
            assertEquals(new Point(2, 1), level.getHeroPoint());
            assertEquals(chars.charAt(i), level.getLastUnit());
            assertEquals(new Point(3, 1), level.getLastUnitPosition());
            assertEquals(types[i], level.popCollision());
            assertEquals(types[i], level.getLast());
            assertEquals(Level.UnitType.NONE, level.popCollision(), "reported once");
            // Stepping left onto floor moves the hero and leaves '.' behind, with no collision.
            level.moveHero(-1, 0);
            assertEquals(new Point(1, 1), level.getHeroPoint());
            assertEquals('@', level.getLevel()[1][1]);
            assertEquals('.', level.getLevel()[1][2]);
            assertEquals(Level.UnitType.NONE, level.popCollision());
        }
    }

    @Test
    void startAndEndAreTakenOnlyWhenFloor() {
        Level level = level("#####", "#.@.#", "#####");
        // The end (3, 1) is floor, so the hero moves there; going back to the start frees (3, 1)
        // again.
        level.goToEnd();
        assertEquals(new Point(3, 1), level.getHeroPoint());
        level.goToStart();
        assertEquals(new Point(1, 1), level.getHeroPoint());
        assertEquals('.', level.getLevel()[1][3]);
        // The start holds B and the end holds X, so both jumps leave the hero at (2, 1).
        Level blocked = level("#####", "#B@X#", "#####");
        blocked.goToStart();
        blocked.goToEnd();
        assertEquals(new Point(2, 1), blocked.getHeroPoint());
    }
}
