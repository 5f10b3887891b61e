/*
 * Checks how GameCoordinator turns a pixel click into a grid cell, and which unit and room pairs
 * createGamePuzzle builds a puzzle for.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class GameCoordinatorTest {
    @Test
    void clickOpensTheCellUnderItExceptDuringTheDemo() {
        GameCoordinator coordinator = new GameCoordinator(new Puzzle(new int[3][4]), 1, 1, 1, 1, 1, null, 0);
        // With 40-pixel cells, x = 130 falls in column 3 and y = 85 in row 2; the coordinator is
        // still in DEMO here, so the first click opens nothing.
        coordinator.actionPuzzle(3 * 40 + 10, 2 * 40 + 5, 40);
        assertFalse(coordinator.getVisible()[2][3], "ignored in DEMO");
        coordinator.setState(GameCoordinator.State.IDLE);
        coordinator.actionPuzzle(3 * 40 + 10, 2 * 40 + 5, 40);
        assertTrue(coordinator.getVisible()[2][3]);
        // Clicks beyond the last column or row, or above or left of the grid, are ignored, not
        // thrown.
        coordinator.actionPuzzle(4 * 40 + 10, 5, 40);
        coordinator.actionPuzzle(5, 3 * 40 + 5, 40);
        coordinator.actionPuzzle(5, -45, 40);
        coordinator.actionPuzzle(-5, 5, 40);
        assertFalse(coordinator.getVisible()[0][0], "left of the grid");
    }

    @Test
    void onlyUnitsWithAPuzzleInTheirRoomGetOne() {
        // A BOT in room 1, the chief in room 11 and a key door in room 10 all get null.
        assertNull(GameCoordinator.createGamePuzzle(Level.UnitType.BOT, 1, 0, 0, 0));
        assertNull(GameCoordinator.createGamePuzzle(Level.UnitType.CHIEF, 1, 0, 11, 0));
        assertNull(GameCoordinator.createGamePuzzle(Level.UnitType.DOOR_WITH_KEY, 1, 0, 10, 0));
        GameCoordinator chief = GameCoordinator.createGamePuzzle(Level.UnitType.CHIEF, 1, 0, 0, 0);
        assertEquals(GameCoordinator.State.DEMO, chief.getState());
        // The chief who wins in room 0 is sent to room 11 at x 11, y 4, where GameTest later finds
        // him.
        assertEquals(new Point(11, 4), chief.getGoAwayPoint());
        assertEquals(11, chief.getGoLevel());
        // An agent in room 3 gets 40 for its time.
        assertEquals(40, GameCoordinator.createGamePuzzle(Level.UnitType.AGENT, 3, 0, 1, 0).getTime());
    }
}
