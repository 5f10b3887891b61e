/*
 * Reads two rooms into a BrowserMap and checks that indexAtPoint returns the index of the room
 * holding a point, or -1 in the gap between them.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class BrowserMapTest {
    @Test
    void findsTheRoomAtAPointOrNone() {
        BrowserMap map = new BrowserMap(new ByteArrayInputStream("2\n0 0 10 10\n20 0 10 10\n".getBytes()));
        assertEquals(1, map.indexAtPoint(25, 5));
        assertEquals(0, map.indexAtPoint(0, 9));
        assertEquals(-1, map.indexAtPoint(15, 5));
    }
}
