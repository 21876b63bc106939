/*
 * A mutable 2D point or offset; the copy constructor takes the other vector's current values.
 */
package com.telnonia.app.game.math;

public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 other) {
        this(other.x, other.y);
    }
}
