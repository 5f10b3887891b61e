/*
 * Checks the pair rules of Puzzle: show opens a cell, finish judges two open picks, and completed
 * tells whether every cell is open.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PuzzleTest {
    @Test
    void pairStaysOpenMissHidesBothAndAllOpenCompletes() {
        Puzzle puzzle = new Puzzle(new int[][]{{0, 1, 0}, {1, 2, 2}});
        // (0, 0) = 0 and (0, 1) = 1 differ, so BAD hides both; (0, 0) and (0, 2) are both 0, so
        // GOOD keeps them open.
        puzzle.show(0, 0);
        assertEquals(Puzzle.Result.NONE, puzzle.finish(), "one pick is pending");
        puzzle.show(0, 1);
        assertEquals(Puzzle.Result.BAD, puzzle.finish());
        assertFalse(puzzle.getVisible()[0][0] || puzzle.getVisible()[0][1]);
        puzzle.show(0, 0);
        puzzle.show(0, 2);
        assertEquals(Puzzle.Result.GOOD, puzzle.finish());
        assertTrue(puzzle.getVisible()[0][0] && puzzle.getVisible()[0][2]);
        // The pair of 1s opens; completed stays false until the last 2 is shown and judged.
        puzzle.show(0, 1);
        puzzle.show(1, 0);
        puzzle.finish();
        puzzle.show(1, 1);
        assertFalse(puzzle.completed());
        puzzle.show(1, 2);
        assertEquals(Puzzle.Result.GOOD, puzzle.finish());
        assertTrue(puzzle.completed());
    }

    @Test
    void picksBeyondTwoPendingAndOpenCellsAreIgnored() {
        Puzzle puzzle = new Puzzle(new int[][]{{0, 0, 1, 1}});
        // The repeated pick of (0, 0) is ignored, so (0, 1) completes the pair and the third pick
        // (0, 2) stays hidden; the two 0s are GOOD.
        puzzle.show(0, 0);
        puzzle.show(0, 0);
        puzzle.show(0, 1);
        puzzle.show(0, 2);
        assertFalse(puzzle.getVisible()[0][2]);
        assertEquals(Puzzle.Result.GOOD, puzzle.finish());
    }
}
