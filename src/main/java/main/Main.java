/*
 * Runs a single-window Swing game in which a hero walks tile levels, opens doors with inventory
 * items, reads dialog lines and solves timed puzzles for experience and energy. All game state
 * lives in static fields, and one global State value decides both what draw paints and how
 * processKeyboard and processMouse react to input. Startup order matters: main calls init, which
 * loads the loading-screen assets and starts a SwingWorker that runs loadGame, and through it
 * newGame, off the event thread; main then builds the frame, listeners and timers. Swing timers
 * drive the rest: one repaints every 100 ms, and three others sequence a puzzle's reveal, the
 * judging of each click and its countdown.
 */
package main;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class Main {
    private static final String TITLE = "IGDC #142 - Puzzle Trip (Puzzle Quest)";
    private static final int FRAME_WIDTH = 800;
    private static final int FRAME_HEIGHT = 600;

    /**
     * Experience points; updateStatus never resets them on a rank-up, so reaching 8 of 8 leaves
     * the bar at 8/16 once maxExp doubles.
     */
    private static int exp;
    private static int energy;
    private static int maxEnergy;
    /**
     * Player rank, starting at 1; it scales the energy gain in updateStatus and is passed to
     * GameCoordinator when a puzzle is built.
     */
    private static int currentLevel;
    private static int maxExp;

    private static JFrame frame;
    private static Insets insets;
    private static Canvas canvas;
    /**
     * Thirteen levels loaded by newGame; numberLvl indexes the one on screen.
     */
    private static Level[] levels;
    private static int numberLvl;
    /**
     * Highest level index reached so far; it limits which map rooms can be clicked and which stay
     * shaded.
     */
    private static int depthLvl;
    /**
     * Indexed by position in loadGame's list, e.g. 0 is Hero.png, 16 is Slot.png and 27 is
     * Map.png, so reordering that list changes every draw call that uses an index.
     */
    private static BufferedImage[] images;
    /**
     * Three frames from init: 0 and 1 alternate on the loading screen, 2 marks the hovered menu
     * entry, and 0 also draws 'C' tiles.
     */
    private static BufferedImage[] chiefImage;
    private static Inventory inventory;

    /**
     * Starts at LOADING so that early paints only use what init loaded; the SwingWorker's done
     * switches it to MENU.
     */
    private static State state = State.LOADING;

    private static Point originInventory;
    /**
     * timer repaints every 100 ms, demoTimer is a one-shot that ends a puzzle's reveal, and
     * waitTimer is a one-shot that judges a puzzle click 250 ms after it.
     */
    private static Timer timer;
    private static Timer demoTimer;
    private static Timer waitTimer;
    /**
     * Flipped between 0 and 1 by timer to pick the loading-screen frame.
     */
    private static int numberChief = 0;

    private static SwingWorker<Void, Void> swingWorker;
    private static Font customFont;

    private static GameCoordinator puzzle;
    /**
     * Seconds left in the current puzzle, set from getTime and counted down by puzzleTimer.
     */
    private static int remain = 0;
    private static Timer puzzleTimer;

    private static Point originPuzzle;
    private static Point originLevel;
    private static BufferedImage separatorImage;
    private static BufferedImage dialogImage;

    private static BrowserMap browserMap;

    private static String[] menuTitles;
    private static Rectangle[] menuOrigins;
    /**
     * Last point from the frame's motion listener, in frame coordinates that still include the
     * window insets.
     */
    private static Point mousePosition;
    /**
     * Index of the last hovered menu entry; drawMenu updates it while painting, so the pointer
     * stays on that entry after the mouse leaves all entries.
     */
    private static int lastIdMenu = 0;

    private static BufferedImage logoImage;
    private static BufferedImage nextDialogImage;

    private static LinkedList<String> dialogs;
    /**
     * Scratch list that Generator.fillStuff fills when a box is opened; stepHero drains it into
     * the inventory right away.
     */
    private static LinkedList<Inventory.Item> stuff;
    private static BufferedImage theEndImage;

    private static void saveGame() {
        //do nothing
    }

    private static void resumeGame() {
        //do nothing
    }

    /**
     * Panel whose paintComponent lets super clear the background, then hands all painting to draw.
     */
    private static class Canvas extends JPanel {
        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);
            draw((Graphics2D) g);
        }
    }

    /**
     * Every overlay state (INVENTORY, PUZZLE, MAP, DIALOG, NEXT_DIALOG) paints the level first, so
     * the overlay's translucent fill tints the room rather than an empty panel.
     */
    private static void draw(final Graphics2D g) {
        switch (state) {
            case ON_LEVEL:
                drawLevel(g);
                break;
            case INVENTORY:
                drawLevel(g);
                drawInventory(g);
                break;
            case LOADING:
                drawLoading(g);
                break;
            case MENU:
                drawMenu(g);
                break;
            case PUZZLE:
                drawLevel(g);
                drawPuzzle(g);
                break;
            case MAP:
                drawLevel(g);
                drawMap(g);
                break;
            case DIALOG:
                drawLevel(g);
                drawSpeech(g);
                break;
            case NEXT_DIALOG:
                drawLevel(g);
                drawSpeech(g);
                break;
            case FINAL:
                drawFinal(g);
                break;
        }
    }

    private static void drawFinal(Graphics2D g) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // Centres the image by halving the spare space; a 400 px wide image lands at x = (800 -
        // 400) / 2 = 200.
        g.drawImage(theEndImage, (FRAME_WIDTH - theEndImage.getWidth()) / 2, (FRAME_HEIGHT - theEndImage.getHeight()) / 2, null);
        g.setColor(Color.WHITE);
        g.setFont(customFont);
        g.drawString("Добро пожаловать!", 230, 50);
        g.drawString("В IT-команду.", 280, FRAME_HEIGHT - 40);
    }

    private static void drawMenu(final Graphics2D g) {
        g.setColor(new Color(195, 195, 195));
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        g.drawImage(logoImage, 40, (FRAME_HEIGHT - logoImage.getHeight()) / 3, null);
        g.setFont(customFont);
        for (int i = 0; i < menuTitles.length; i++) {
            // mousePosition is compared in raw frame coordinates, the same ones actionMenu uses
            // for clicks, so the white highlight and the clickable area agree.
            if (menuOrigins[i].contains(mousePosition)) {
                g.setColor(Color.WHITE);
                lastIdMenu = i;
            } else {
                g.setColor(Color.BLACK);
            }
            g.drawString(menuTitles[i], menuOrigins[i].x, menuOrigins[i].y);
        }
        // The pointer sits two image widths left of the hovered title; its top is the title's y
        // minus half of (image height + entry height), e.g. a 40 px image on the entry at y 400
        // (height 31) gives 400 - 35.5, truncated to 364.
        g.drawImage(chiefImage[2], menuOrigins[lastIdMenu].x - chiefImage[2].getWidth() * 2, (int) (menuOrigins[lastIdMenu].y - (chiefImage[2].getHeight() + menuOrigins[lastIdMenu].getHeight()) / 2.0), null);
    }

    /**
     * Paints the map overlay: a dark wash, the map image, a 45 px grid, a yellow crosshair with
     * coordinates, then a marker on the current room and shading over unreached rooms.
     */
    private static void drawMap(final Graphics2D g) {
        Color shade = Color.BLACK;
        g.setColor(new Color(shade.getRed(), shade.getGreen(), shade.getBlue(), 200));
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        g.drawImage(images[27], 0, 0, null);

        //draw grid
        Color gridColor = Color.DARK_GRAY;
        g.setColor(new Color(gridColor.getRed(), gridColor.getGreen(), gridColor.getBlue(), 120));
        int d = 45;
        for (int i = 0; i < FRAME_WIDTH; i += d) {
            g.drawLine(i, 0, i, FRAME_HEIGHT);
        }
        for (int j = 0; j < FRAME_HEIGHT; j += d) {
            g.drawLine(0, j, FRAME_WIDTH, j);
        }

        Color cursorColor = Color.YELLOW;
        g.setColor(new Color(cursorColor.getRed(), cursorColor.getGreen(), cursorColor.getBlue(), 150));
        // Insets are subtracted because mousePosition comes from the frame while the canvas draws
        // from the content area's origin.
        g.drawLine(0, mousePosition.y - insets.top, FRAME_WIDTH, mousePosition.y - insets.top);
        g.drawLine(mousePosition.x - insets.left, 0, mousePosition.x - insets.left, FRAME_HEIGHT);
        // The labels print the cursor's content-area y at the right edge and x along the bottom.
        g.drawString(Integer.toString(mousePosition.y - insets.top), FRAME_WIDTH - 23, mousePosition.y - insets.top - 2);
        g.drawString(Integer.toString(mousePosition.x - insets.left), mousePosition.x - insets.left + 2, FRAME_HEIGHT - 5);

        g.setColor(Color.WHITE);
        g.setFont(customFont);
        g.drawString("Карта", 350, 2 * insets.top);
        ArrayList<Rectangle> rooms = browserMap.getRooms();

        for (int i = 0; i < rooms.size(); i++) {
            Rectangle room = rooms.get(i);
            Color colorRoom = Color.BLACK;
            // The marker's top-left corner is placed at the centre of the current room's
            // rectangle.
            if (i == numberLvl) {
                g.drawImage(images[28], room.x + room.width / 2, room.y + room.height / 2, null);
            }
            // Rooms with an index above depthLvl get a translucent black fill, so only reached
            // rooms show clearly.
            if (i > depthLvl) {
                g.setColor(new Color(colorRoom.getRed(), colorRoom.getGreen(), colorRoom.getBlue(), 150));
                g.fill(room);
            }
        }
    }

    /**
     * Draws the energy and experience bars with their numbers, then the separator above the level,
     * restoring the caller's font before the numeric labels.
     */
    private static void drawStat(final Graphics2D g) {
        Font defaultFont = g.getFont();
        g.setColor(Color.DARK_GRAY);
        g.setFont(customFont);
        g.drawString("ОПЫТ:", 0, 80);
        g.drawString("ЭНЕРГИЯ:", 0, 40);
        g.fillRect(180, 64, 615, 16);
        g.fillRect(180, 24, 615, 16);
        g.setColor(Color.YELLOW);
        // The percentage is taken in integers first: exp 3 with maxExp 8 gives 300 / 8 = 37, then
        // 37 * 615 / 100 = 227 px of the 615 px track; exp 0 gives an empty bar.
        g.fillRect(180, 64, (100 * exp / maxExp) * 615 / 100, 16);
        g.setColor(Color.ORANGE);
        // A narrower, darker strip over the lower part of the same bar gives it two tones.
        g.fillRect(180, 70, (100 * exp / maxExp) * 615 / 100, 10);
        g.setColor(Color.PINK);
        g.fillRect(180, 24, (100 * energy / maxEnergy) * 615 / 100, 16);
        g.setColor(Color.RED);
        g.fillRect(180, 30, (100 * energy / maxEnergy) * 615 / 100, 10);
        g.setFont(defaultFont);
        g.setColor(Color.BLUE);
        g.drawString(exp + "/" + maxExp, 487, 62);
        g.drawString(energy + "/" + maxEnergy, 487, 22);
        // The separator sits 10 px above the level origin, at y 90.
        g.drawImage(separatorImage, 0, originLevel.y - 10, null);
    }

    private static void drawDialog(final Graphics2D g) {
        // The dialog panel is anchored to the bottom edge with the separator 10 px above it.
        g.drawImage(separatorImage, 0, FRAME_HEIGHT - dialogImage.getHeight() - 10, null);
        g.drawImage(dialogImage, 0, FRAME_HEIGHT - dialogImage.getHeight(), null);
    }

    private static void drawSpeech(final Graphics2D g) {
        g.setColor(Color.WHITE);
        g.setFont(customFont);
        // Only the head of the queue is shown; each key press in a dialog state removes it.
        if (!dialogs.isEmpty()) {
            g.drawString(dialogs.getFirst(), 15, FRAME_HEIGHT - dialogImage.getHeight() + 42);
        }
        g.drawImage(nextDialogImage, 400, FRAME_HEIGHT - 30, null);
    }

    private static void drawLoading(final Graphics2D g) {
        g.setColor(new Color(195, 195, 195));
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // Drawing chiefImage[numberChief] while timer flips numberChief gives a two-frame
        // animation.
        g.drawImage(chiefImage[numberChief], (FRAME_WIDTH - chiefImage[numberChief].getWidth()) / 2, (FRAME_HEIGHT - chiefImage[numberChief].getHeight()) / 2, null);
        g.setColor(Color.BLACK);
        g.setFont(customFont);
        g.drawString("Загрузка...", 315, FRAME_HEIGHT - 42);
    }

    /**
     * Draws the puzzle overlay: a slot for every cell, a chip where the cell is revealed, then the
     * title, the countdown and the count of hints left.
     */
    private static void drawPuzzle(final Graphics2D g) {
        Color shade = Color.DARK_GRAY;
        g.setColor(new Color(shade.getRed(), shade.getGreen(), shade.getBlue(), 195));
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        int[][] matrix = puzzle.getMatrix();
        boolean[][] visible = puzzle.getVisible();
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                g.drawImage(images[16], j * 35 + originPuzzle.x, i * 35 + originPuzzle.y, null);
                // While the coordinator is in DEMO every chip is shown; otherwise only cells
                // flagged in visible.
                if (visible[i][j] || puzzle.getState() == GameCoordinator.State.DEMO) {
                    // The cell value plus 6 selects a chip image, so value 0 draws images[6]
                    // (ChipGreen.png) and value 2 draws images[8] (ChipBlue.png).
                    g.drawImage(images[matrix[i][j] + 6], j * 35 + 2 + originPuzzle.x, i * 35 + 2 + originPuzzle.y, null);
                }

            }
        }
        g.setFont(customFont);
        g.setColor(Color.WHITE);
        g.drawString("Пазл Тайм", originPuzzle.x - 2, originPuzzle.y - 5);
        g.drawString("Время: " + remain, 600, 55);
        g.drawString("F1 - Подсказка (" + inventory.countItem(Inventory.Item.FLASH) + ")", 20, 55);
    }

    /**
     * Draws a slot per inventory cell and the icon of whatever item occupies it, on a 35 px grid
     * from originInventory.
     */
    private static void drawInventory(final Graphics2D g) {
        Color shade = Color.DARK_GRAY;
        g.setColor(new Color(shade.getRed(), shade.getGreen(), shade.getBlue(), 195));
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        Inventory.Item item[][] = inventory.getItems();
        for (int i = 0; i < item.length; i++) {
            // Columns are counted from row 0, so every row is taken to be as long as the first (6
            // by 6 from newGame).
            for (int j = 0; j < item[0].length; j++) {
                g.drawImage(images[2], j * 35 + originInventory.x, i * 35 + originInventory.y, null);
                if (item[i][j] != null) {
                    switch (item[i][j]) {
                        case CODE:
                            g.drawImage(images[4], j * 35 + originInventory.x + 2, i * 35 + originInventory.y + 2, null);
                            break;
                        case KEY:
                            g.drawImage(images[3], j * 35 + originInventory.x + 2, i * 35 + originInventory.y + 2, null);
                            break;
                        case FLASH:
                            g.drawImage(images[5], j * 35 + originInventory.x + 2, i * 35 + originInventory.y + 2, null);
                            break;
                        case PUZZLE:
                            g.drawImage(images[25], j * 35 + originInventory.x + 2, i * 35 + originInventory.y + 2, null);
                            break;
                        case CODE_BLUE:
                            g.drawImage(images[26], j * 35 + originInventory.x + 2, i * 35 + originInventory.y + 2, null);
                            break;
                    }
                }
            }
        }
        g.setFont(customFont);
        g.setColor(Color.WHITE);
        g.drawString("Инвентарь", originInventory.x - 2, originInventory.y - 5);
    }

    /**
     * Paints the status bar, dialog panel and then the current level as 42 px tiles, one per
     * character code; codes not listed here draw nothing and leave the background.
     */
    private static void drawLevel(final Graphics2D g) {
        drawStat(g);
        drawDialog(g);
        int[][] map = levels[numberLvl].getLevel();
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                int unit = map[i][j];
                if (unit == '.') {
                    g.setColor(new Color(195, 195, 195));
                    g.fillRect(j * 42 + originLevel.x, i * 42 + originLevel.y, 42, 42);
                } else if (unit == '*') {
                    g.setColor(Color.BLACK);
                    g.drawImage(images[1], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == '#') {
                    g.setColor(Color.BLACK);
                    g.drawImage(images[22], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == '+') {
                    g.setColor(Color.BLACK);
                    g.drawImage(images[23], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == '@') {
                    g.setColor(Color.ORANGE);
                    g.drawImage(images[0], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == '>') {
                    g.setColor(Color.DARK_GRAY);
                    g.fillRect(j * 42 + originLevel.x, i * 42 + originLevel.y, 42, 42);
                } else if (unit == '<') {
                    g.setColor(Color.DARK_GRAY);
                    g.fillRect(j * 42 + originLevel.x, i * 42 + originLevel.y, 42, 42);
                } else if (unit == 'B') {
                    g.drawImage(images[17], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == 'A') {
                    g.drawImage(images[18], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == 'G') {
                    g.drawImage(images[21], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == 'W') {
                    g.drawImage(images[19], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == 'M') {
                    g.drawImage(images[20], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == 'C') {
                    g.drawImage(chiefImage[0], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == 'S' || unit == 'N' || unit == 'K') {
                    g.drawImage(images[24], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                } else if (unit == 'X') {
                    g.drawImage(images[29], j * 42 + originLevel.x, i * 42 + originLevel.y, null);
                }
            }
        }
    }

    /**
     * Routes a mouse release by state; frame coordinates are first shifted by the insets and the
     * relevant origin, and the frame is repainted at the end whatever happened.
     */
    private static void processMouse(final MouseEvent e) {
        switch (state) {
            case INVENTORY:
                // The grid-relative click and the 35 px cell size let the inventory pick the item
                // under the cursor.
                Inventory.Item item = inventory.actionItem(e.getX() - insets.left - originInventory.x, e.getY() - insets.top - originInventory.y, 35);
                boolean isAction = false;
                if (item == Inventory.Item.CODE || item == Inventory.Item.KEY || item == Inventory.Item.CODE_BLUE) {
                    //Контролируем применение кода
                    int[][] lvls = levels[numberLvl].getLevel();
                    Point heroPoint = levels[numberLvl].getHeroPoint();
                    // Offsets {1, -1, 0} on both axes cover the 3x3 block around the hero, his own
                    // cell included; every matching door in it becomes floor in one click.
                    int[] d = new int[]{1, -1, 0};
                    for (int r : d) {
                        for (int c : d) {
                            if (item == Inventory.Item.CODE && lvls[r + heroPoint.y][c + heroPoint.x] == 'N') {
                                lvls[r + heroPoint.y][c + heroPoint.x] = '.';
                                isAction = true;
                            } else if (item == Inventory.Item.KEY && lvls[r + heroPoint.y][c + heroPoint.x] == 'K') {
                                lvls[r + heroPoint.y][c + heroPoint.x] = '.';
                                isAction = true;
                            } else if (item == Inventory.Item.CODE_BLUE && lvls[r + heroPoint.y][c + heroPoint.x] == 'S') {
                                lvls[r + heroPoint.y][c + heroPoint.x] = '.';
                                isAction = true;
                            }
                        }
                    }
                }
                // putItem is called for the item only when no door changed, so a used item is not
                // added back; NONE, an empty cell, is never added.
                if (!isAction && item != Inventory.Item.NONE) {
                    inventory.putItem(item);
                }
                System.out.println(item);
                break;
            case MENU:
                actionMenu(e);
                break;
            case PUZZLE:
                // Clicks count only in IDLE; setting WAIT blocks further clicks until waitTimer
                // judges this one 250 ms later, and DEMO blocks them as well.
                if (puzzle.getState() == GameCoordinator.State.IDLE) {
                    puzzle.actionPuzzle(e.getX() - insets.left - originPuzzle.x, e.getY() - insets.top - originPuzzle.y, 35);
                    puzzle.setState(GameCoordinator.State.WAIT);
                    waitTimer.start();
                }
                break;
            case MAP:
                int n = browserMap.indexAtPoint(e.getX() - insets.left, e.getY() - insets.top);
                // A negative n means no room was hit; only reached rooms other than the current
                // one are accepted, and a room behind is entered at its end and one ahead at its
                // start, as stepHero does for exits.
                if (n >= 0 && n != numberLvl && n <= depthLvl) {
                    if (n < numberLvl) {
                        levels[n].goToEnd();
                    } else {
                        levels[n].goToStart();
                    }
                    numberLvl = n;
                    state = State.ON_LEVEL;
                }
                break;
        }
        frame.repaint();
    }

    private static void processKeyboard(final KeyEvent e) {
        switch (state) {
            case ON_LEVEL:
                // stepHero runs for every key, so I, M and Escape also pass through it before the
                // state changes.
                stepHero(e);
                if (e.getKeyCode() == KeyEvent.VK_I) {
                    state = State.INVENTORY;
                } else if (e.getKeyCode() == KeyEvent.VK_M) {
                    state = State.MAP;
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    state = State.MENU;
                }
                break;
            case INVENTORY:
                if (e.getKeyCode() == KeyEvent.VK_I || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    state = State.ON_LEVEL;
                }
                break;
            case PUZZLE:
                if (e.getKeyCode() == KeyEvent.VK_F1 && inventory.countItem(Inventory.Item.FLASH) > 0) {
                    inventory.rmItem(Inventory.Item.FLASH);
                    puzzle.setState(GameCoordinator.State.DEMO);
                    demoTimer.start();
                }
                break;
            case MAP:
                if (e.getKeyCode() == KeyEvent.VK_M || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    state = State.ON_LEVEL;
                }
                break;
            case DIALOG:
                // Each key drops the shown line; with three lines, the second key leaves one and
                // switches to NEXT_DIALOG, and the third key removes it and checks for a puzzle.
                dialogs.pollFirst();
                if (dialogs.size() <= 1) {
                    state = State.NEXT_DIALOG;
                }
                break;
            case NEXT_DIALOG:
                dialogs.pollFirst();
                // The unit that opened the dialog may now start a puzzle, or the game returns to
                // the level or ends.
                startPuzzleIfNeeded(levels[numberLvl].getLast());
                break;
            case FINAL:
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    state = State.MENU;
                break;
        }
        frame.repaint();
    }

    /**
     * Asks GameCoordinator for a puzzle for the touched unit and either enters PUZZLE with its
     * timers running or leaves the puzzle screen.
     */
    public static void startPuzzleIfNeeded(Level.UnitType type) {
        puzzle = GameCoordinator.createGamePuzzle(type, currentLevel, exp, numberLvl, 0);
        if (puzzle == null) {
            // No puzzle after a chief on level index 11 means the final screen; otherwise play
            // resumes on the level.
            if (levels[numberLvl].getLast() == Level.UnitType.CHIEF && numberLvl == 11)
                state = State.FINAL;
            else
                state = State.ON_LEVEL;
        } else {
            state = State.PUZZLE;
            remain = puzzle.getTime();
            // getDemoTime is in seconds; since demoTimer does not repeat, its single firing after
            // that delay switches the puzzle from DEMO to IDLE.
            demoTimer.setInitialDelay(puzzle.getDemoTime() * 1000);
            demoTimer.start();
            // puzzleTimer ticks once per second, taking one from remain.
            puzzleTimer.start();
        }
    }

    /**
     * Generator fills the dialog queue for the unit; if it stays empty the state is left unchanged
     * and no dialog opens.
     */
    private static void startDialogIfNeeded(Level.UnitType type) {
        Generator.fillDialogs(dialogs, type, numberLvl, 0);
        if (!dialogs.isEmpty()) {
            state = State.DIALOG;
        }
    }

    /**
     * Entry 0 starts a new game, entry 1 returns to the current level without resetting it, entry
     * 3 exits, and entry 2, whose title is empty, does nothing.
     */
    public static void actionMenu(final MouseEvent e) {
        for (int i = 0; i < menuOrigins.length; i++) {
            if (menuOrigins[i].contains(e.getX(), e.getY())) {
                switch (i) {
                    case 0:
                        newGame();
                        state = State.ON_LEVEL;
                        break;
                    case 1:
                        //Resume game
                        state = State.ON_LEVEL;
                        break;
                    case 3:
                        System.exit(0);
                        break;
                }
            }
        }
    }

    /**
     * Moves the hero one cell for arrow or WASD keys, then acts on whatever popCollision reports:
     * level exits, puzzles, dialogs or a box.
     */
    public static void stepHero(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_D) {
            levels[numberLvl].moveHero(1, 0);
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_A) {
            levels[numberLvl].moveHero(-1, 0);
        } else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_W) {
            levels[numberLvl].moveHero(0, -1);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_S) {
            levels[numberLvl].moveHero(0, 1);
        }

        Level.UnitType type = levels[numberLvl].popCollision();

        if (type == Level.UnitType.NEXT_LVL) {
            // Moving forward records the deepest level reached, which unlocks that room on the
            // map.
            numberLvl++;
            levels[numberLvl].goToStart();
            if (numberLvl > depthLvl) {
                depthLvl = numberLvl;
            }
        } else if (type == Level.UnitType.PREV_LVL) {
            numberLvl--;
            levels[numberLvl].goToEnd();
        } else if (type == Level.UnitType.BOT || type == Level.UnitType.AGENT) {
            startPuzzleIfNeeded(type); //Запускаем процесс разгадывания пазла
        } else if (type == Level.UnitType.CHIEF || type == Level.UnitType.GOTH || type == Level.UnitType.MAN ||
                   type == Level.UnitType.WOMAN || type == Level.UnitType.DOOR_WITH_KEY ||
                   type == Level.UnitType.DOOR_NUMBER_SECRET || type == Level.UnitType.DOOR_NUMBER_DEF) {
            startDialogIfNeeded(type);
        } else if (type == Level.UnitType.BOX) {
            // The box's contents go into the inventory one by one, then its cell becomes floor so
            // it cannot be opened twice.
            Generator.fillStuff(stuff, numberLvl);
            while (!stuff.isEmpty()) {
                inventory.putItem(stuff.pollFirst());
            }
            int[][] lvls = levels[numberLvl].getLevel();
            Point pos = levels[numberLvl].getLastUnitPosition();
            lvls[pos.y][pos.x] = '.';
        }
    }

    /**
     * Resets levels, inventory, puzzle state and stats; it clears dialogs, so init must have
     * created that list before loadGame calls this.
     */
    public static void newGame() {
        dialogs.clear();
        numberLvl = 0;
        depthLvl = 0;
        // Thirteen entries; index 11 is the level whose chief leads to the final screen, and index
        // 12 is read from levelTest.txt.
        levels = new Level[]{Generator.loadLevel("map/level1.txt"), Generator.loadLevel("map/level2.txt"),
                Generator.loadLevel("map/level3.txt"), Generator.loadLevel("map/level4.txt"),
                Generator.loadLevel("map/level5.txt"), Generator.loadLevel("map/level6.txt"),
                Generator.loadLevel("map/level7.txt"), Generator.loadLevel("map/level8.txt"),
                Generator.loadLevel("map/level9.txt"), Generator.loadLevel("map/level10.txt"),
                Generator.loadLevel("map/level11.txt"), Generator.loadLevel("map/level12.txt"),
                Generator.loadLevel("map/levelTest.txt")};

        // A 6 by 6 inventory holding two FLASH items, i.e. two F1 reveals.
        inventory = new Inventory(6, 6);
        inventory.putItem(Inventory.Item.FLASH);
        inventory.putItem(Inventory.Item.FLASH);

        puzzle = null;
        remain = 0;
        // Rebuilt on every new game; when remain reaches 0 the puzzle is marked FINISH, play
        // returns to the level and the timer stops itself.
        puzzleTimer = new Timer(1000, e -> {
            remain--;
            if (remain <= 0) {
                puzzle.setState(GameCoordinator.State.FINISH);
                state = State.ON_LEVEL;
                puzzleTimer.stop();
                // Running out of time costs getMaxPower energy, after which updateStatus clamps it
                // and checkGameover may reset the game.
                energy -= puzzle.getMaxPower();
                updateStatus();
                checkGameover();

                //Обработка ключа
                if (levels[numberLvl].getLast() == Level.UnitType.MAN && numberLvl == 8) {
                    inventory.rmItem(Inventory.Item.KEY);
                    //Переносим человека
                    if (puzzle.getGoAwayPoint() != null) {
                        int[][] lvls = levels[numberLvl].getLevel();
                        Point pos = levels[numberLvl].getLastUnitPosition();
                        lvls[pos.y][pos.x] = '.';
                        int unitChar = levels[numberLvl].getLastUnit();
                        int toLvl = puzzle.getGoLevel();
                        int[][] lvl = levels[toLvl].getLevel();
                        Point p = puzzle.getGoAwayPoint();
                        lvl[p.y][p.x] = unitChar;
                    }
                }
            }
            frame.repaint();
        });

        //stat
        exp = 0;
        // Starting stats: rank 1, 0 of 8 experience, 20 of 20 energy.
        maxExp = 8;
        energy = 20;
        maxEnergy = 20;
        currentLevel = 1;
    }

    /**
     * Clamps energy at 0 and handles one rank-up per call: with exp 8 and maxExp 8 at rank 1,
     * maxExp becomes 16, rank 2, maxEnergy 20 + 10 = 30 and energy refills to 30.
     */
    private static void updateStatus() {
        if (energy < 0) {
            energy = 0;
        }
        if (exp >= maxExp) {
            maxExp *= 2;
            currentLevel++;
            maxEnergy += 5 * currentLevel;
            energy = maxEnergy;
        }
    }

    /**
     * Runs on the SwingWorker's thread; it starts a fresh game and then loads the remaining
     * images, the overlay origins and the room map.
     */
    public static void loadGame() throws IOException {
        newGame();
        images = new BufferedImage[]{ImageIO.read(Main.class.getResource("res/Hero.png")),
                ImageIO.read(Main.class.getResource("res/Wall.png")),
                ImageIO.read(Main.class.getResource("res/Item.png")),
                ImageIO.read(Main.class.getResource("res/Key.png")),
                ImageIO.read(Main.class.getResource("res/Code.png")),
                ImageIO.read(Main.class.getResource("res/Flash.png")),
                ImageIO.read(Main.class.getResource("res/ChipGreen.png")),
                ImageIO.read(Main.class.getResource("res/ChipRed.png")),
                ImageIO.read(Main.class.getResource("res/ChipBlue.png")),
                ImageIO.read(Main.class.getResource("res/CalcSuper.png")),
                ImageIO.read(Main.class.getResource("res/Battery.png")),
                ImageIO.read(Main.class.getResource("res/Bit.png")),
                ImageIO.read(Main.class.getResource("res/Energy.png")),
                ImageIO.read(Main.class.getResource("res/One.png")),
                ImageIO.read(Main.class.getResource("res/Shebang.png")),
                ImageIO.read(Main.class.getResource("res/Zero.png")),
                ImageIO.read(Main.class.getResource("res/Slot.png")),
                ImageIO.read(Main.class.getResource("res/Bot.png")),
                ImageIO.read(Main.class.getResource("res/Agent.png")),
                ImageIO.read(Main.class.getResource("res/Woman.png")),
                ImageIO.read(Main.class.getResource("res/Man.png")),
                ImageIO.read(Main.class.getResource("res/Goth.png")),
                ImageIO.read(Main.class.getResource("res/Wall2.png")),
                ImageIO.read(Main.class.getResource("res/Wall3.png")),
                ImageIO.read(Main.class.getResource("res/Door.png")),
                ImageIO.read(Main.class.getResource("res/Puzzle.png")),
                ImageIO.read(Main.class.getResource("res/CodeBlue.png")),
                ImageIO.read(Main.class.getResource("res/Map.png")),
                ImageIO.read(Main.class.getResource("res/Here.png")),
                ImageIO.read(Main.class.getResource("res/Box.png"))
        };

        separatorImage = ImageIO.read(Main.class.getResource("res/Separator.png"));
        dialogImage = ImageIO.read(Main.class.getResource("res/Dialog.png"));
        // The inventory and the puzzle share one origin, while the level starts 100 px down to
        // leave room for the status bars.
        originInventory = new Point(35, 140);
        originPuzzle = new Point(35, 140);
        originLevel = new Point(1, 100);
        // BrowserMap reads the room rectangles that drawMap shades and processMouse hit-tests.
        browserMap = new BrowserMap(Main.class.getResourceAsStream("map/map.txt"));
        logoImage = ImageIO.read(Main.class.getResource("res/contest3_300x.png"));
        nextDialogImage = ImageIO.read(Main.class.getResource("res/NextDialog.png"));
        theEndImage = ImageIO.read(Main.class.getResource("res/TheEnd.jpg"));
    }

    /**
     * Sets up the menu, the assets the loading screen needs and the shared lists, then starts
     * loadGame in the background.
     */
    public static void init() throws IOException, FontFormatException {
        menuTitles = new String[]{"Новая Игра", "Продолжить", "", "Выход"};
        menuOrigins = new Rectangle[]{
                new Rectangle(400, 100, 220, 31),
                new Rectangle(400, 200, 250, 31),
                new Rectangle(400, 300, 200, 31),
                new Rectangle(400, 400, 150, 31)
        };
        mousePosition = new Point();

        // Loaded synchronously because the LOADING screen paints these frames before the worker
        // finishes.
        chiefImage = new BufferedImage[]{
                ImageIO.read(Main.class.getResource("res/Chief.png")),
                ImageIO.read(Main.class.getResource("res/ChiefWait.png")),
                ImageIO.read(Main.class.getResource("res/ChiefSign.png"))
        };

        // The first stream gives the 42 pt font used for every game text; createFont reads its
        // stream through, so registering the font needs a second, fresh stream.
        try (InputStream fontStream = Main.class.getResourceAsStream("font/8944.otf")) {
            customFont = Font.createFont(Font.TRUETYPE_FONT, fontStream).deriveFont(42f);
        }

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try (InputStream fontStream = Main.class.getResourceAsStream("font/8944.otf")) {
            ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, fontStream));
        }

        // Created before the worker starts because loadGame calls newGame, which clears dialogs.
        dialogs = new LinkedList<>();
        stuff = new LinkedList<Inventory.Item>();
        swingWorker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                loadGame();
                return null;
            }

            @Override
            protected void done() {
                super.done();
                // done() runs on the event dispatch thread. Until then state stays LOADING, so
                // paint uses only the resources loaded in init. If loadGame threw, get() rethrows
                // it here and state stays LOADING.
                try {
                    get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new IllegalStateException(e);
                }
                state = State.MENU;
            }
        };
        swingWorker.execute();
    }

    /**
     * At zero energy stops the puzzle and its timers, shows a modal message, resets through
     * newGame and returns to the menu; it reads puzzle, so it is called only from the puzzle
     * timers.
     */
    private static void checkGameover() {
        if (energy <= 0) {
            puzzle.setState(GameCoordinator.State.FINISH);
            puzzleTimer.stop();
            waitTimer.stop();
            JOptionPane.showMessageDialog(frame, "Это конец! :'(");
            newGame();
            state = State.MENU;
        }
    }

    public static void main(String[] args) throws IOException, FontFormatException {
        init();

        canvas = new Canvas();
        frame = new JFrame(TITLE);
        frame.setResizable(false);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The frame is shown before getInsets because border sizes are known only once the frame
        // is displayable; the size then gives the content area exactly 800 by 600.
        frame.setVisible(true);
        insets = frame.getInsets();
        frame.setSize(FRAME_WIDTH + insets.left + insets.right, FRAME_HEIGHT + insets.top + insets.bottom);
        frame.setLocationRelativeTo(null);
        frame.add(canvas);

        // Listeners sit on the frame rather than the canvas, so event coordinates include the
        // insets that processMouse and drawMap subtract.
        frame.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                super.keyReleased(e);
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                super.keyPressed(e);
                processKeyboard(e);
            }
        });

        frame.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                processMouse(e);
            }
        });

        frame.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                super.mouseMoved(e);
                mousePosition = e.getPoint();
            }
        });

        // Besides flipping numberChief between 0 and 1, this is the steady 100 ms repaint for
        // every state.
        timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                numberChief++;
                numberChief = numberChief % 2;
                frame.repaint();
            }
        });
        timer.start();

        // One-shot; startPuzzleIfNeeded replaces its initial delay, and the null check covers a
        // firing after newGame cleared the puzzle.
        demoTimer = new Timer(5000, e -> {
            if (puzzle == null) {
                return;
            }
            puzzle.setState(GameCoordinator.State.IDLE);
            frame.repaint();
        });
        demoTimer.setRepeats(false);

        // Judges a click 250 ms after it; a puzzle already marked FINISH by the countdown or a
        // game over is left alone.
        waitTimer = new Timer(250, e -> {
            if (puzzle.getState() == GameCoordinator.State.FINISH) {
                return;
            }
            puzzle.setState(GameCoordinator.State.IDLE);
            // A good move gives 1 experience, a bad one costs getPower energy and may end the
            // game.
            switch (puzzle.finish()) {
                case GOOD:
                    exp++;
                    updateStatus();
                    break;
                case BAD:
                    energy -= puzzle.getPower();
                    updateStatus();
                    checkGameover();
                    break;
                default:
                    break;
            }

            // After a game over the puzzle has been reset to null
            if (puzzle != null && puzzle.isCompleted()) {
                puzzle.setState(GameCoordinator.State.FINISH);
                puzzleTimer.stop();
                state = State.ON_LEVEL;
                // Completing the puzzle adds its score to experience, which may trigger a rank-up
                // in updateStatus.
                exp += puzzle.getScore();
                updateStatus();

                int[][] lvls = levels[numberLvl].getLevel();
                Point pos = levels[numberLvl].getLastUnitPosition();
                lvls[pos.y][pos.x] = '.'; //Remove unit from room

                // Specific level and unit pairs give rewards: a KEY for GOTH on index 6 and MAN on
                // index 0, a CODE_BLUE for WOMAN on index 9.
                if (numberLvl == 6 && levels[numberLvl].getLast() == Level.UnitType.GOTH) {
                    inventory.putItem(Inventory.Item.KEY);
                }
                if (numberLvl == 9 && levels[numberLvl].getLast() == Level.UnitType.WOMAN) {
                    inventory.putItem(Inventory.Item.CODE_BLUE);
                }
                if (numberLvl == 0 && levels[numberLvl].getLast() == Level.UnitType.MAN) {
                    inventory.putItem(Inventory.Item.KEY);
                }


                //Перемещение человека
                if (puzzle.getGoAwayPoint() != null) {
                    int unitChar = levels[numberLvl].getLastUnit();
                    int toLvl = puzzle.getGoLevel();
                    int[][] lvl = levels[toLvl].getLevel();
                    Point p = puzzle.getGoAwayPoint();
                    lvl[p.y][p.x] = unitChar;
                }

            }
            frame.repaint();
        });
        waitTimer.setRepeats(false);
    }
}
