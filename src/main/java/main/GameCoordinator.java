/*
 * Holds one puzzle round: a generated Puzzle plus fixed settings for time, power, score, demo
 * length and where to go afterwards, together with a phase State. createGamePuzzle picks the grid
 * size and settings from the map number and the unit met, or returns null. The caller moves the
 * state on; the coordinator itself only starts in DEMO and refuses clicks while in it. Clicks
 * arrive as pixels through actionPuzzle and are turned into cells for Puzzle.show, while
 * isCompleted and finish hand off to the puzzle.
 */
package main;

import java.awt.Point;

public class GameCoordinator {
	
	//Объект головоломки  
	private Puzzle puzzle; 
	/**
	 * Changed only by the constructor and setState; actionPuzzle reads it to block clicks during
	 * DEMO.
	 */
	private State state;
	
	//Таймер = отсчёт в секундах
	private final int time; 
	//Запас энергии гололомки
	private final int power; 
	//Максимальный запас энергии головоломки
	private final int maxPower;
	//Количество очков головоломки
	private final int score; 
	//Время демонстрации всех клеток головоломки
	private final int demoTime; 
	//Куда уходить при провале испытания
	private final Point goAway; 
	//Куда уходить при успехе испытания		
	private final int goLevel; 
	
	
	/**
	 * Only DEMO has behaviour in this class; IDLE, WAIT and FINISH are stored and returned for the
	 * caller to act on.
	 */
	public static enum State { DEMO, IDLE, WAIT, FINISH }
	
	public GameCoordinator (Puzzle puzzle, int time, int power, int maxPower, 
			int score, int demoTime, Point goAway, int goLevel) {
		this.puzzle = puzzle;
		// Every round starts in DEMO, so clicks are ignored until the caller changes the state.
		state = State.DEMO;
		
		this.time = time;
		this.power = power;
		this.maxPower = maxPower;
		this.score = score;
		this.demoTime = demoTime;
		this.goAway = goAway;
		this.goLevel = goLevel;
	}
	
	public Point getGoAwayPoint () {
		return goAway;
	}
	
	public int getGoLevel () {
		return goLevel;
	}
	
	public int getPower () {
		return power;
	}
	
	public int getMaxPower () {
		return maxPower;
	}
	
	public int getScore () {
		return score;
	}
	
	public int getDemoTime () {
		return demoTime;
	}
	
	public int getTime () {
		return time;
	}
	
	public State getState() {
		return state;
	}
	
	public void setState(State state) {
		this.state = state;
	}
	
	public int[][] getMatrix() {
		return puzzle.getMatrix();
	}
	
	public boolean[][] getVisible() {
		return puzzle.getVisible();
	}
	
	public boolean isCompleted () {
		return puzzle.completed();
	}
	
	public Puzzle.Result finish () {
		return puzzle.finish();
	}
	
	/**
	 * Converts pixels to a cell by integer division: with sizePuzzle 50, a click at x 120, y 75
	 * gives row 1, col 2. The cell is printed before any check, so clicks during DEMO or outside
	 * the grid are printed too.
	 */
	public void actionPuzzle (int xmouse, int ymouse, int sizePuzzle) {
		int row = ymouse / sizePuzzle;
		int col = xmouse / sizePuzzle;
		System.out.println (row + "," + col);
		if (state == State.DEMO) return;
		// The sign checks matter because Java division truncates toward zero: x -10 with size 50
		// gives col 0, which would otherwise pass as the first column. The column bound comes from
		// row 0, so the matrix is treated as rectangular.
		if (xmouse >= 0 && ymouse >= 0 && row < puzzle.getMatrix().length && 
				col < puzzle.getMatrix() [0].length) {
			puzzle.show (row, col);
		}
	}
	
	/**
	 * Chooses by map number first, then by unit type; the first matching branch returns, and any
	 * other pair ends in null. Timers that use heroLevel grow with it, e.g. a MAN on map 0 at hero
	 * level 3 gets 60 + 2 * 5 = 70 seconds.
	 */
	public static GameCoordinator createGamePuzzle (Level.UnitType unitType, int heroLevel, int experience, int numberLevelMap, int repeats) {
		switch (numberLevelMap) {
		case 0:
			if (unitType == Level.UnitType.CHIEF) {
				// Generator arguments are rows, columns and the number of distinct values;
				// constructor arguments after the puzzle are time, power, maxPower, score,
				// demoTime, goAway and goLevel.
				Puzzle p = new Puzzle (Generator.generatePuzzle (3, 4, 3));
				// One of the few branches with a non-null goAway point; most others pass null and
				// goLevel 0.
				return new GameCoordinator (p, 30, 0, 0, 2, 5, new Point (11, 4), 11);
			}
			if (unitType == Level.UnitType.MAN) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (6, 6, 3));
				return new GameCoordinator (p, 60 + (heroLevel - 1) * 5, 2, 5, 1024, 5, null, 0);
			}
			break;
		case 1:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (3, 4, 3));
				return new GameCoordinator (p, 30, 1, 2, 2, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (3, 4, 3));
				return new GameCoordinator (p, 10 + 15 * (heroLevel - 1), 2, 5, 10, 5, null, 0);
			}
			break;
		case 2:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 2));
				return new GameCoordinator (p, 35, 2, 3, 3, 5, null, 0);
			}
			break;
		case 3:
			if (unitType == Level.UnitType.GOTH) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (2, 2, 2));
				// Shortest round in the table: a 2 by 2 grid, 5 seconds and a 1 second demo, with
				// its own exit point and goLevel 6.
				return new GameCoordinator (p, 5, 0, 0, 0, 1, new Point (5, 5), 6);
			}
			
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 2));
				return new GameCoordinator (p, 35, 2, 3, 3, 5, null, 0);
			}
			
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 10 + 15 * (heroLevel - 1), 2, 5, 10, 5, null, 0);
			}
			break;
		case 4:
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 18 + 4 * (heroLevel - 1), 3, 5, 25, 5, null, 0);
			}
			break;
		case 5:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 40, 4, 8, 10, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 5, 5));
				return new GameCoordinator (p, 20 + (heroLevel - 1) * 5, 5, 15, 25, 5, null, 0);
			}
			break;
		case 6:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 40, 4, 8, 15, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 5, 5));
				return new GameCoordinator (p, 25 + (heroLevel - 1) * 5, 5, 15, 50, 5, null, 0);
			}
			if (unitType == Level.UnitType.GOTH) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (5, 4, 5));
				return new GameCoordinator (p, 70, 2, 2, 100, 5, null, 0);
			}
			break;
		case 7:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 45, 4, 5, 50, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 5, 5));
				return new GameCoordinator (p, 25 + (heroLevel - 1) * 5, 5, 15, 75, 5, null, 0);
			}
			break;
		case 8:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 45, 4, 5, 70, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 5, 5));
				return new GameCoordinator (p, 25 + (heroLevel - 1) * 5, 5, 15, 100, 5, null, 0);
			}
			if (unitType == Level.UnitType.MAN) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (5, 5, 10));
				// Zero score and power, with goAway set but goLevel 0.
				return new GameCoordinator (p, 15, 0, 0, 0, 5, new Point (16, 2), 0);
			}
			break;
		case 9:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 45, 4, 5, 70, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 5, 5));
				return new GameCoordinator (p, 25 + (heroLevel - 1) * 5, 5, 15, 100, 5, null, 0);
			}
			if (unitType == Level.UnitType.WOMAN) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (5, 5, 2));
				return new GameCoordinator (p, 40 + (heroLevel - 1) * 5, 0, 5, 512, 5, null, 0);
			}
			
			break;
		case 10:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 45, 4, 5, 250, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 5, 5));
				return new GameCoordinator (p, 25 + (heroLevel - 1) * 5, 5, 15, 400, 5, null, 0);
			}
			break;
		case 11:
			if (unitType == Level.UnitType.BOT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 4, 4));
				return new GameCoordinator (p, 45, 4, 5, 700, 5, null, 0);
			}
			if (unitType == Level.UnitType.AGENT) {
				Puzzle p = new Puzzle (Generator.generatePuzzle (4, 5, 5));
				return new GameCoordinator (p, 25 + (heroLevel - 1) * 5, 5, 15, 1000, 5, null, 0);
			}
			break;
		}
		// Reached after a break or for an unlisted map number; callers get null instead of a
		// coordinator.
		return null;
	}
	
}
