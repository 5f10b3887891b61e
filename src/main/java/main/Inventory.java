/*
 * Keeps items in pickup order and shows them as a rows by cols grid filled row by row, so a slot's
 * index is row * cols + col.
 */
package main;

import java.util.LinkedList;

public class Inventory {
	
	public static enum Item {
		NONE, CODE, FLASH, KEY, CODE_BLUE, PUZZLE
	}
	
	private LinkedList<Item> items;
	private int rows, cols;
	
	public Inventory (int rows, int cols) {
		items = new LinkedList<Item> ();
		this.rows = rows;
		this.cols = cols;
	}
	
	/**
	 * Slots beyond the number of items stay null.
	 */
	public Item[][] getItems() {
		Item[][] inventoryItems = 
				new Item [rows][cols];
		for (int i = 0; i < rows; ++i) {
			for (int j = 0; j < cols; ++j) {
				if (i * cols + j < items.size())
					inventoryItems[i][j] = items.get (i * cols + j);
			}
		}
		return inventoryItems;
	}
	
	public int countItem (Item item) {
		int count = 0;
		for (Item i: items)
			if (i == item)
				++count;
		return count;
	}
	
	public void rmItem (Item item) {
		if (!items.isEmpty())
			items.remove(item);
	}
	
	/**
	 * With cols 4, a click on row 1, col 2 takes item 6, and removing it shifts every later item
	 * back one slot. Empty slots and clicks off the grid return NONE.
	 */
	public Item actionItem (int xmouse, int ymouse, int sizeItem) {
		int row = ymouse / sizeItem;
		int col = xmouse / sizeItem;
		System.out.println (row + ", " + col);
		if (xmouse >= 0 && ymouse >= 0 && row < rows && col < cols) {
			if (row * cols + col < items.size()) {
				Item i = items.get (row * cols + col);
				items.remove (row * cols + col);
				return i;
			}
		}
		return Item.NONE;
	}
	
	public void putItem (Item item) {
		items.addLast (item);
	}
	
}
