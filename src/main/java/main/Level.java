/*
 * Keeps a grid of character codes and the hero's position, moving the hero and recording what he
 * bumps into. moveHero sets a pending collision that popCollision hands out once and copies into
 * last, so callers should pop after each move. goToStart and goToEnd reuse goToPoint with the
 * loaded points.
 */
package main;

import java.awt.Point;

public class Level {
	
	private int[][] level;
	private Point hero;
	private UnitType collision = UnitType.NONE;
	private Point startPoint, endPoint;
	
	private int lastUnit = '.';
	private UnitType last = UnitType.NONE;
	private Point lastUnitPosition = new Point ();
	
	public static enum UnitType {
		WALL, NEXT_LVL, PREV_LVL, NONE, BOT, AGENT, GOTH, WOMAN, MAN, CHIEF, 
		DOOR_NUMBER_SECRET,
		DOOR_NUMBER_DEF,
		DOOR_WITH_KEY,
		BOX;
	}
	
	/**
	 * Keeps the given array itself rather than a copy; the hero is the last '@' found scanning
	 * rows top to bottom, and stays null when there is none.
	 */
	public Level (int[][] level, Point startPoint, Point endPoint) {
		this.level = level;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		for (int i = 0; i < level.length; ++i) {
			for (int j = 0; j < level[i].length; ++j) {
				switch (level[i][j]) {
				case '@': hero = new Point (j, i); break;
				default: break;
				}
			}
		}
	}
	
	public Point getHeroPoint () {
		return hero;
	}
	
	public UnitType getLast() {
		return last;
	}
	
	public int getLastUnit() {
		return lastUnit;
	}
	
	public Point getLastUnitPosition() {
		return lastUnitPosition;
	}
	
	public int[][] getLevel () {
		return level;
	}
	
	/**
	 * Moves only onto a '.' cell, and only when there is a hero; otherwise nothing changes.
	 */
	public void goToPoint(Point point) {
		if (hero != null && level [point.y][point.x] == '.') {
			level[point.y][point.x] = '@';
			level[hero.y][hero.x] = '.';
			hero.x = point.x;
			hero.y = point.y;
		}
	}
	
	public void goToStart () {
		goToPoint (startPoint);
	}
	
	public void goToEnd () {
		goToPoint (endPoint);
	}
	
	/**
	 * Only a '.' target moves the hero and clears the collision; other listed characters set the
	 * collision and leave him in place, and unlisted ones keep the previous collision.
	 */
	public void moveHero (int dx, int dy) {
		if (hero == null) return;
		int x = hero.x + dx;
		int y = hero.y + dy;
		if (level[y][x] == '.') {
			level [hero.y][hero.x] = '.';
			hero.x = x; 
			hero.y = y;
			level [y][x] = '@';
			collision = UnitType.NONE;
		}
		else if (level[y][x] == '>') {
			collision = UnitType.NEXT_LVL;
		} 
		else if (level[y][x] == '<') {
			collision = UnitType.PREV_LVL;
		}
		else if (level[y][x] == '#' || 
					level[y][x] == '+' ||
					level[y][x] == '*') {
			collision = UnitType.WALL;
		}
		else if (level[y][x] == 'B') collision = UnitType.BOT;
		else if (level[y][x] == 'A') collision = UnitType.AGENT;
		else if (level[y][x] == 'G') collision = UnitType.GOTH;
		else if (level[y][x] == 'W') collision = UnitType.WOMAN;
		else if (level[y][x] == 'M') collision = UnitType.MAN;
		else if (level[y][x] == 'C') collision = UnitType.CHIEF;
		else if (level[y][x] == 'S') collision = UnitType.DOOR_NUMBER_SECRET;
		else if (level[y][x] == 'N') collision = UnitType.DOOR_NUMBER_DEF;
		else if (level[y][x] == 'K') collision = UnitType.DOOR_WITH_KEY;
		else if (level[y][x] == 'X') collision = UnitType.BOX;
		
		// After a move into '.' the cell already holds '@', so lastUnit records '@' rather than
		// '.'.
		lastUnit = level[y][x];
		lastUnitPosition.setLocation (x, y);
	}
	
	/**
	 * Resets the pending collision to NONE so the same bump is not reported twice.
	 */
	public UnitType popCollision() {
		last = collision;
		UnitType result = collision;
		collision = UnitType.NONE;
		return result;
	}

}
