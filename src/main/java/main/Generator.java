/*
 * Static helpers that build game data: a Level parsed from a text resource, per-map item lists,
 * per-unit dialog lines, and shuffled value grids used as puzzles.
 */
package main;

import java.awt.Point;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Scanner;

public class Generator {
	
	/**
	 * Expects width and height, then height whitespace-free tokens of at least width characters,
	 * then start and end coordinates; each character is stored as its char code, so '#' becomes
	 * 35. The name is resolved by Class.getResourceAsStream relative to this class's package
	 * unless it begins with '/'.
	 */
	public static Level loadLevel (String levelName) {
		Scanner sc = new Scanner (Generator.class.getResourceAsStream(levelName));
		int w = sc.nextInt(); int h = sc.nextInt();
		int[][] level = new int [h][w];
		for (int i = 0; i < h; ++i) {
			String line = sc.next();
			for (int j = 0; j < w; ++j) {
				level[i][j] = line.charAt (j);
			}
		}
		
		int x1 = sc.nextInt();
		int y1 = sc.nextInt();
		int x2 = sc.nextInt();
		int y2 = sc.nextInt();
		sc.close();
		
		return new Level (level, new Point (x1, y1), new Point (x2, y2));
	}
	
	/**
	 * Replaces the list contents with a fixed set for maps 3 to 11; any other map number leaves
	 * the list exactly as it was.
	 */
	public static void fillStuff (LinkedList<Inventory.Item> stuff, int levelMap) {
		if (levelMap == 3) {
			stuff.clear();
			stuff.add (Inventory.Item.FLASH);
		} else if (levelMap == 4) {
			stuff.clear();
			stuff.add (Inventory.Item.CODE);
		} else if (levelMap == 5) {
			stuff.clear();
			stuff.add (Inventory.Item.PUZZLE);
		} else if (levelMap == 6) {
			stuff.clear();
			stuff.add (Inventory.Item.FLASH);
			stuff.add (Inventory.Item.FLASH);
		} else if (levelMap == 7) {
			stuff.clear();
			stuff.add (Inventory.Item.FLASH);
		} else if (levelMap == 8) {
			stuff.clear();
			stuff.add (Inventory.Item.FLASH);
			stuff.add (Inventory.Item.FLASH);
		} else if (levelMap == 9) {
			stuff.clear();
			stuff.add (Inventory.Item.FLASH);
			stuff.add (Inventory.Item.CODE);
		} else if (levelMap == 10) {
			stuff.clear();
			stuff.add (Inventory.Item.CODE);
			stuff.add (Inventory.Item.FLASH);
		} else if (levelMap == 11) {
			stuff.clear();
			stuff.add (Inventory.Item.FLASH);
			stuff.add (Inventory.Item.FLASH);
		}
	}
	
	/**
	 * Appends without clearing, so lines add to whatever the list already holds; type and level
	 * pairs not listed add nothing.
	 */
	public static void fillDialogs (LinkedList<String> dialogs, 
			Level.UnitType type, int currentLevel, int repeats) {
		
		
		switch (type) {
		case CHIEF:
			if (currentLevel == 0) {
				dialogs.add ("Приветствую, Герой!");
				dialogs.add ("Тебе предстоит пройти испытание");
				dialogs.add ("Найди Пару.");
			} else if (currentLevel == 11) {
				dialogs.add ("Поздравляю, Герой!");
				dialogs.add ("Ты прошел испытание.");
			}
			break;
		case DOOR_NUMBER_SECRET:
			if (currentLevel == 0) {
				dialogs.add ("Нужно ввести код!");
				dialogs.add ("Кодовая панель синего цвета.");
			}
			break;
		case GOTH:
			if (currentLevel == 3) {
				dialogs.add ("Ш-ш-ш-ш");
				dialogs.add ("ш-ш...");
			} else if (currentLevel == 6) {
				dialogs.add ("А-а-а-а");
				dialogs.add ("Ключ мой.");
				dialogs.add ("Тебе не получить его.");
			}
			break;
		case DOOR_NUMBER_DEF:
			if (currentLevel == 4 ||
				currentLevel == 5 ||
				currentLevel == 10) {
				dialogs.add ("Обычная дверь");
				dialogs.add ("с кодовым замком");
			}
			break;
		case MAN:
			if (currentLevel == 8) {
				dialogs.add ("Эта карта");
				dialogs.add ("тебе не принадлежит.");
				dialogs.add ("Я заберу её!");
			} else if (currentLevel == 0) {
				dialogs.add ("Аргх! Ты нашел меня.");
				dialogs.add ("тебе всё равно не победить");
			}
			break;
		case WOMAN:
			if (currentLevel == 9) {
				dialogs.add ("Мой мужик снова обманул кого-то.");
				dialogs.add ("У меня есть код к его лаборатории.");
				dialogs.add ("Докажи свою силу.");
			}
			break;
		case DOOR_WITH_KEY:
			if (currentLevel == 10) {
				dialogs.add ("Здесь подходит только");
				dialogs.add ("ключ-карта");
			}
			break;
		}
	}
	
	/**
	 * Fills the grid with values 0 to maxValue - 1 repeated in turn, then shuffles them. For 3
	 * rows, 4 cols and maxValue 3 there are 12 cells, and each of 0, 1 and 2 appears four times. A
	 * maxValue of 0 makes the modulo throw ArithmeticException.
	 */
	public static int[][] generatePuzzle (int rows, int cols, int maxValue) {
		int results[][] = new int [rows][cols];
		int size = rows * cols;
		
		LinkedList<Integer> values = new LinkedList<Integer> ();
		for (int i = 0; i < size; ++i) 
			values.add (i % maxValue);
		
		Collections.shuffle (values);
		// pollLast takes each shuffled value once; the list holds exactly rows * cols values, so
		// none is left over.
		for (int i = 0; i < rows; ++i) 
			for (int j = 0; j < cols; ++j) 
				results[i][j] = values.pollLast();
		return results;
	}
	
}
