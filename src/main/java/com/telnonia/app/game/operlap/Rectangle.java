/*
 * An axis-aligned rectangle stored as a lower-left corner plus a size. The corner object is final
 * but can be moved in place.
 */
package com.telnonia.app.game.operlap;

import com.telnonia.app.game.math.Vector2;

public class Rectangle {
    public final Vector2 lowerLeft;
    public float width;
    public float height;

    public Rectangle(float x, float y, float width, float height) {
        this.lowerLeft = new Vector2(x, y);
        this.width = width;
        this.height = height;
    }
}
