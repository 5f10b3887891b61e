/*
 * Loads rectangles from a stream that gives a count and then x, y, width and height for each, and
 * finds which rectangle holds a point.
 */
package main;

import java.awt.Rectangle;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class BrowserMap {
	
	private ArrayList<Rectangle> rooms;
	
	public BrowserMap (InputStream stream){
		rooms = new ArrayList<Rectangle> ();
		
		int x, y, w, h;
		Scanner sc = new Scanner (stream);
		
		for (int n = sc.nextInt(); n > 0; --n) {
			x = sc.nextInt();
			y = sc.nextInt();
			w = sc.nextInt();
			h = sc.nextInt();
			rooms.add (new Rectangle (x, y, w, h));
		}
		sc.close();
		
	}
	
	public ArrayList<Rectangle> getRooms() {
		return rooms;
	}
	
	/**
	 * Returns the index of the first rectangle containing the point, or -1 when none does.
	 */
	public int indexAtPoint (int xmouse, int ymouse) {
		for (Rectangle rect: rooms)
			if(rect.contains(xmouse, ymouse))
				return rooms.indexOf(rect);	
		return -1;
	}
	
}
