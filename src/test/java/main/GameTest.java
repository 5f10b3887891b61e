/*
 * Drives the whole game from the test thread. Main.main opens the window, reflection reads Main's
 * private static fields and calls its private draw method, and key and mouse events go straight to
 * the frame's listeners. Every read and event runs on the Swing event thread through onEdt.
 * waitFor polls on that thread for states that change later, such as the end of a demo or a
 * countdown. Cell and slot clicks use a 35-pixel grid whose origin is canvas point (35, 140).
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One test for each thing a player does, played in one running game through the listeners of
 * the window that Main.main opens. The tests run in order and go on from each other's state.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
    /**
     * Set once in start from Main's fields; events go to this frame, and canvas clicks are shifted
     * by these insets.
     */
    private static JFrame frame;
    private static Insets insets;

    @BeforeAll
    static void start() throws Exception {
        // The menu may not be up yet when main returns, so start waits for MENU before any test
        // sends input.
        Main.main(new String[0]);
        frame = (JFrame) get("frame");
        insets = (Insets) get("insets");
        waitFor("menu after loading", () -> get("state") == State.MENU);
    }

    /**
     * Reads a private static field of Main by reflection, on the event thread, so the read does
     * not run alongside Swing code that changes it.
     */
    private static Object get(String name) throws Exception {
        return onEdt(() -> {
            Field f = Main.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        });
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // invokeAndWait cannot be called from the event thread itself, so a call made there runs
        // directly.
        if (SwingUtilities.isEventDispatchThread()) return call.call();
        // One-element arrays carry the result and any exception out of the lambda; the exception
        // is rethrown on the calling thread so the test fails with it.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for at most 45 seconds, checking the condition on the event thread
        // each time; on timeout the message names what was awaited.
        long end = System.currentTimeMillis() + 45000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    private static void press(int... codes) throws Exception {
        for (int code : codes) {
            onEdt(() -> {
                // The listeners are called directly rather than through the event queue, so each
                // key has been handled, in order, when press returns.
                KeyEvent e = new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
                for (KeyListener l : frame.getKeyListeners()) l.keyPressed(e);
                return null;
            });
        }
    }

    /** R, L, U and D press the arrow keys; any other character presses its own key (space). */
    private static void walk(String moves) throws Exception {
        int[] arrows = {KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT, KeyEvent.VK_UP, KeyEvent.VK_DOWN};
        // Other characters are passed as their char value, which for space and capital letters
        // equals the KeyEvent code; "RR " presses right twice, then space.
        for (char c : moves.toCharArray()) press("RLUD".indexOf(c) < 0 ? c : arrows["RLUD".indexOf(c)]);
    }

    /** A click at a point of the frame, as the menu reads it. */
    private static void click(int x, int y) throws Exception {
        onEdt(() -> {
            // Only a button-1 release is delivered; no press or click event is sent.
            MouseEvent e = new MouseEvent(frame, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
            for (MouseListener l : frame.getMouseListeners()) l.mouseReleased(e);
            return null;
        });
    }

    /** A click at a point of the canvas, shifted by the frame's insets. */
    private static void clickCanvas(int x, int y) throws Exception {
        click(x + insets.left, y + insets.top);
    }

    private static BufferedImage render() throws Exception {
        // Paints into an 800 x 600 offscreen image on the event thread, so pixels can be sampled
        // without the window painting.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Method draw = Main.class.getDeclaredMethod("draw", Graphics2D.class);
        draw.setAccessible(true);
        onEdt(() -> draw.invoke(null, image.createGraphics()));
        return image;
    }

    private static int pixel(BufferedImage image, int x, int y) {
        // The mask drops the alpha byte so colours compare as 0xRRGGBB.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    private static Level level() throws Exception {
        // numberLvl indexes the levels array, giving the room the hero is in now.
        return ((Level[]) get("levels"))[(int) get("numberLvl")];
    }

    private static GameCoordinator puzzle() throws Exception {
        return (GameCoordinator) get("puzzle");
    }

    private static void clickCell(int[] cell) throws Exception {
        // +17 aims at a cell's middle: cell {1, 2} (row, column) is clicked at x = 122, y = 192.
        // The wait lets a pair be judged before the next click.
        clickCanvas(35 + cell[1] * 35 + 17, 140 + cell[0] * 35 + 17);
        waitFor("the move judged", () -> puzzle().getState() != GameCoordinator.State.WAIT);
    }

    private static void waitIdle() throws Exception {
        waitFor("the demo to end", () -> puzzle().getState() == GameCoordinator.State.IDLE);
    }

    /** Opens the pairs of the running puzzle, as a player who remembered the demo. */
    private static void solve() throws Exception {
        // Values are read once the demo is over, then listed from 0 to 9 so that equal values are
        // clicked back to back.
        waitIdle();
        int[][] m = puzzle().getMatrix();
        LinkedList<int[]> cells = new LinkedList<>();
        for (int v = 0; v < 10; v++)
            for (int i = 0; i < m.length; i++)
                for (int j = 0; j < m[i].length; j++)
                    if (m[i][j] == v) cells.add(new int[]{i, j});
        for (int[] cell : cells) clickCell(cell);
        // The last pair closes the puzzle and returns the game to walking.
        waitFor("the puzzle closed", () -> get("state") == State.ON_LEVEL);
    }

    /** Two hidden cells of different values: a miss. */
    private static void miss() throws Exception {
        int[][] m = puzzle().getMatrix();
        boolean[][] visible = puzzle().getVisible();
        int[] first = null;
        // Takes the first hidden cell in scan order and clicks it with the first later hidden cell
        // of another value; if there is none, nothing is clicked.
        for (int i = 0; i < m.length; i++)
            for (int j = 0; j < m[i].length; j++)
                if (!visible[i][j] && first == null) first = new int[]{i, j};
                else if (!visible[i][j] && m[i][j] != m[first[0]][first[1]]) {
                    clickCell(first);
                    clickCell(new int[]{i, j});
                    return;
                }
    }

    private static void newGame() throws Exception {
        // Escape goes from a room to the menu; the entry at y 110 starts a new game with the hero
        // in room 0.
        if (get("state") == State.ON_LEVEL) press(KeyEvent.VK_ESCAPE);
        click(410, 110);
        assertEquals(State.ON_LEVEL, get("state"));
    }

    @Test
    @Order(1)
    void startLoadsEverythingAndShowsTheMenu() throws Exception {
        assertEquals("IGDC #142 - Puzzle Trip (Puzzle Quest)", frame.getTitle());
        assertEquals(13, ((Level[]) get("levels")).length);
        for (BufferedImage image : (BufferedImage[]) get("images")) assertNotNull(image);
        // The map knows 12 rooms while 13 levels are loaded.
        assertEquals(12, ((BrowserMap) get("browserMap")).getRooms().size());
        assertEquals(0x5A5A8C, pixel(render(), 100, 250), "menu logo");
    }

    @Test
    @Order(2)
    void menuHighlightsStartsAndResumes() throws Exception {
        onEdt(() -> {
            // Hovering at y 210 selects the second entry (lastIdMenu 1), and draw puts the red
            // pointer to its left.
            MouseEvent e = new MouseEvent(frame, MouseEvent.MOUSE_MOVED, 0, 0, 410, 210, 0, false);
            for (MouseMotionListener l : frame.getMouseMotionListeners()) l.mouseMoved(e);
            return null;
        });
        BufferedImage menu = render();
        assertEquals(1, get("lastIdMenu"));
        assertEquals(0xB40000, pixel(menu, 330, 180), "chief pointer beside the hovered entry");
        // The entry at y 310 has no action, so the state stays MENU.
        click(410, 310);
        assertEquals(State.MENU, get("state"), "the empty entry does nothing");
        newGame();
        assertEquals(0, get("numberLvl"));
        // One step right, then Escape and the entry at y 210: the hero is still at (7, 5), so
        // resuming keeps the game.
        walk("R");
        press(KeyEvent.VK_ESCAPE);
        assertEquals(State.MENU, get("state"));
        click(410, 210);
        assertEquals(State.ON_LEVEL, get("state"));
        assertEquals(new Point(7, 5), level().getHeroPoint(), "the game in progress goes on");
    }

    @Test
    @Order(3)
    void walkMovesOverFloorAndStopsAtWalls() throws Exception {
        newGame();
        walk("R");
        // W moves up like the up arrow, from (7, 5) to (7, 4).
        press(KeyEvent.VK_W);
        assertEquals(new Point(7, 4), level().getHeroPoint());
        // Five more steps up stop at row 1 because the wall holds the hero there.
        walk("UUUUU");
        assertEquals(new Point(7, 1), level().getHeroPoint(), "the wall blocks");
        BufferedImage room = render();
        assertEquals(0xFF0000, pixel(room, 185, 35), "energy bar full");
        assertEquals(0x404040, pixel(room, 185, 75), "experience bar empty");
    }

    @Test
    @Order(4)
    void talkShowsTheChiefsLinesThenHisPuzzle() throws Exception {
        newGame();
        // The walk ends against the chief and starts his dialog; each space drops the first line,
        // and after the last line the puzzle opens.
        walk("RRRRRRRRRRDR");
        assertEquals(State.DIALOG, get("state"));
        LinkedList<?> dialogs = (LinkedList<?>) get("dialogs");
        assertEquals("Приветствую, Герой!", dialogs.getFirst());
        walk(" ");
        assertEquals("Тебе предстоит пройти испытание", dialogs.getFirst());
        walk("  ");
        assertEquals(State.PUZZLE, get("state"));
    }

    @Test
    @Order(5)
    void puzzleShowsDemoThenPairsGiveExperienceAndWinMovesTheChief() throws Exception {
        // Goes on from the chief's puzzle that the previous test opened.
        assertEquals(GameCoordinator.State.DEMO, puzzle().getState());
        clickCanvas(35 + 17, 140 + 17);
        assertFalse(puzzle().getVisible()[0][0], "clicks are ignored during the demo");
        waitIdle();
        // F1 replays the demo once the puzzle is idle; the inventory holds one FLASH at this
        // point.
        press(KeyEvent.VK_F1);
        assertEquals(GameCoordinator.State.DEMO, puzzle().getState());
        assertEquals(1, ((Inventory) get("inventory")).countItem(Inventory.Item.FLASH));
        solve();
        Level[] levels = (Level[]) get("levels");
        // Winning moves the chief from row 6, column 17 of room 0 to row 4, column 11 of room 11,
        // the point createGamePuzzle set for him.
        assertEquals('.', levels[0].getLevel()[6][17], "the chief leaves room 0");
        assertEquals('C', levels[11].getLevel()[4][11], "and waits in room 11");
    }

    @Test
    @Order(6)
    void levelUpAfterReachingMaxExperience() throws Exception {
        // Values left by the chief's puzzle: experience 8, player level 2, and energy equal to the
        // new maximum of 30.
        assertEquals(8, get("exp"), "six pairs and a score of 2");
        assertEquals(2, get("currentLevel"));
        assertEquals(16, get("maxExp"));
        assertEquals(30, get("maxEnergy"));
        assertEquals(30, get("energy"));
    }

    @Test
    @Order(7)
    void roomsAreEnteredAtStartAndLeftBackAtEnd() throws Exception {
        // Two steps right pass room 0's end into room 1 at its start (1, 3), and depthLvl becomes
        // 1; one step left lands back at room 0's end (17, 6).
        walk("RR");
        assertEquals(1, get("numberLvl"));
        assertEquals(new Point(1, 3), level().getHeroPoint());
        assertEquals(1, get("depthLvl"));
        walk("L");
        assertEquals(0, get("numberLvl"));
        assertEquals(new Point(17, 6), level().getHeroPoint());
        walk("R");
        assertEquals(1, get("numberLvl"));
    }

    @Test
    @Order(8)
    void mapMarksTheRoomAndTravelsToReachedRoomsOnly() throws Exception {
        // With the hero in room 1 and depthLvl 1, the map sends him to room 0 but not to room 5;
        // travel to room 0 places him at its end.
        press(KeyEvent.VK_M);
        BufferedImage map = render();
        assertEquals(0xFFFF00, pixel(map, 310, 180), "here marker on room 1");
        assertEquals(0x283C28, pixel(map, 50, 130), "room 0 reached");
        assertNotEquals(0x283C28, pixel(map, 430, 130), "room 2 shaded");
        clickCanvas(240, 280);
        assertEquals(State.MAP, get("state"), "room 5 not reached");
        clickCanvas(50, 130);
        assertEquals(State.ON_LEVEL, get("state"));
        assertEquals(new Point(17, 6), level().getHeroPoint());
        // M then Escape opens and closes the map without travelling.
        press(KeyEvent.VK_M, KeyEvent.VK_ESCAPE);
        assertEquals(State.ON_LEVEL, get("state"));
        press(KeyEvent.VK_M);
        // Travel to room 1 places the hero at its start, (1, 3).
        clickCanvas(240, 130);
        assertEquals(1, get("numberLvl"));
        assertEquals(new Point(1, 3), level().getHeroPoint());
    }

    @Test
    @Order(9)
    void puzzleMissCostsPowerAndTimeoutCostsMaxPower() throws Exception {
        // From (1, 3) the walk ends against the agent at row 2, column 9 and opens its puzzle.
        walk("RRRRRRRRU");
        assertEquals(State.PUZZLE, get("state"), "the agent's puzzle");
        waitIdle();
        miss();
        // One miss costs 2 energy, 30 to 28.
        assertEquals(28, get("energy"));
        // With no more clicks the countdown ends the puzzle in FINISH, costing 5 more energy (28
        // to 23), and the agent keeps its cell.
        waitFor("the countdown", () -> get("state") == State.ON_LEVEL);
        assertEquals(GameCoordinator.State.FINISH, puzzle().getState());
        assertEquals(23, get("energy"));
        assertEquals('A', level().getLevel()[2][9], "the agent stays");
    }

    @Test
    @Order(10)
    void boxGivesTheRoomsItemsAndGoes() throws Exception {
        // The long walk right ends in room 3; one more step and two spaces open the next unit's
        // puzzle, and solving it moves the goth to room 6.
        walk("RRRRRRRRRRRRRRRRRRR");
        assertEquals(3, get("numberLvl"));
        walk("R");
        walk("  ");
        solve();
        assertEquals('G', ((Level[]) get("levels"))[6].getLevel()[5][5], "the goth moves to room 6");
        // The box at row 2, column 11 gives its items, raising FLASH to 2, and leaves floor
        // behind.
        walk("RRRRRU");
        assertEquals(2, ((Inventory) get("inventory")).countItem(Inventory.Item.FLASH));
        assertEquals('.', level().getLevel()[2][11]);
    }

    @Test
    @Order(11)
    void inventoryItemOpensTheDoorBesideTheHero() throws Exception {
        // In room 4 the slots hold FLASH, FLASH, CODE; clicking slot (0, 0) takes a FLASH, which
        // goes to the end, so CODE shifts to the second slot.
        walk("RRRRRRRRUU");
        assertEquals(4, get("numberLvl"));
        Inventory inventory = (Inventory) get("inventory");
        assertEquals(Inventory.Item.CODE, inventory.getItems()[0][2]);
        press(KeyEvent.VK_I);
        clickCanvas(35 + 17, 140 + 17);
        assertEquals(Inventory.Item.CODE, inventory.getItems()[0][1], "the flash goes back at the end");
        press(KeyEvent.VK_ESCAPE);
        // Next to the door, clicking the second slot uses CODE: the door at row 3, column 10 turns
        // to floor and no CODE is left.
        walk("DRRRR");
        press(KeyEvent.VK_I);
        clickCanvas(35 + 35 + 17, 140 + 17);
        assertEquals('.', level().getLevel()[3][10]);
        assertEquals(0, inventory.countItem(Inventory.Item.CODE));
        press(KeyEvent.VK_I);
        assertEquals(State.ON_LEVEL, get("state"));
    }

    @Test
    @Order(12)
    void finishAfterTalkingToTheChiefInTheLastRoom() throws Exception {
        // depthLvl is raised to 11 so the map allows travel straight to room 11, where the chief
        // now waits.
        onEdt(() -> {
            Field depth = Main.class.getDeclaredField("depthLvl");
            depth.setAccessible(true);
            depth.setInt(null, 11);
            return null;
        });
        press(KeyEvent.VK_M);
        clickCanvas(620, 430);
        assertEquals(11, get("numberLvl"));
        // Walking into the chief and paging his lines with two spaces ends on the final picture;
        // Escape returns to the menu.
        walk("DRRRRRRRRRR  ");
        assertEquals(State.FINAL, get("state"));
        assertEquals(0x1E5AA0, pixel(render(), 400, 300), "final picture");
        press(KeyEvent.VK_ESCAPE);
        assertEquals(State.MENU, get("state"));
    }

    @Test
    @Order(13)
    void gameOverReturnsToTheMenuWithANewGame() throws Exception {
        // The resume entry continues in room 11, and the walk left and down opens another puzzle.
        click(410, 210);
        walk("LLLLLD");
        assertEquals(State.PUZZLE, get("state"));
        waitIdle();
        // The game's end can show a JDialog while the test thread waits inside an event-thread
        // call, so a separate thread looks for one every 50 ms and disposes it on the event
        // thread.
        Thread dismiss = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        SwingUtilities.invokeLater(w::dispose);
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        dismiss.start();
        while ((int) get("energy") > 0 && get("state") == State.PUZZLE) miss();
        dismiss.join(10000);
        waitFor("the menu", () -> get("state") == State.MENU);
        // Game over starts afresh: energy back to 20 and the hero in room 0.
        assertEquals(20, get("energy"));
        assertEquals(0, get("numberLvl"));
    }
}
