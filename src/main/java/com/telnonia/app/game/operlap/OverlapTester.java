/*
 * Tests whether a point lies in a rectangle given by its lower-left corner, width and height.
 */
package com.telnonia.app.game.operlap;

public class OverlapTester {

    /**
     * Borders count as inside.
     */
    public static boolean pointInRectangle(Rectangle r, float x, float y) {
        return r.lowerLeft.x <= x && r.lowerLeft.x + r.width >= x
                && r.lowerLeft.y <= y && r.lowerLeft.y + r.height >= y;
    }
}
