/*
 * Runs a pair-matching game over a grid of values. show reveals a cell and queues it. finish
 * compares the two queued cells and hides them again if they differ. completed reports when every
 * cell is revealed.
 */
package main;

import java.util.ArrayList;
import java.util.LinkedList;

public class Puzzle {
    private int matrix[][];
    private boolean visible[][];
    /**
     * Cells revealed since the last finish, each as a [row, column] list; show keeps at most two
     * here.
     */
    private LinkedList<ArrayList<Integer>> opens = new LinkedList<ArrayList<Integer>>();

    public enum Result {
        NONE,
        GOOD,
        BAD
    }

    public Puzzle(int matrix[][]) {
        this.matrix = matrix;
        // Every row of visible gets the first row's length, and an empty matrix throws here.
        this.visible = new boolean[matrix.length][matrix[0].length];
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public boolean[][] getVisible() {
        return visible;
    }

    public void show(int i, int j) {
        // When two cells already wait for finish, further picks are ignored until they are
        // compared.
        if (opens.size() > 1) {
            return;
        }
        if (!visible[i][j]) {
            visible[i][j] = true;
            ArrayList<Integer> pair = new ArrayList<>();
            pair.add(i);
            pair.add(j);
            opens.add(pair);
        }
    }

    // NONE -- not done, BAD -- no match, GOOD -- match
    public Result finish() {
        if (opens.size() < 2) {
            return Result.NONE;
        }
        ArrayList<Integer> pair1 = opens.get(0);
        ArrayList<Integer> pair2 = opens.get(1);
        // Cleared first, so the next show starts a new pair whatever the result.
        opens.clear();

        int value1 = matrix[pair1.get(0)][pair1.get(1)];
        int value2 = matrix[pair2.get(0)][pair2.get(1)];

        if (value1 == value2) {
            return Result.GOOD;
        } else {
            // For example, values 3 and 5 hide both cells again and return BAD.
            visible[pair1.get(0)][pair1.get(1)] = false;
            visible[pair2.get(0)][pair2.get(1)] = false;
            return Result.BAD;
        }
    }

    public boolean completed() {
        for (int i = 0; i < visible.length; i++) {
            for (int j = 0; j < visible[i].length; j++) {
                if (!visible[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }
}
