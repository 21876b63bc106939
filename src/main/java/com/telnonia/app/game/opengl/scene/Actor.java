/*
 * Holds a sprite's place, size, rotation and texture region, plus its running actions. act
 * advances each action and drops the ones that are done. draw turns position about origin by
 * rotation and gives the result to a sprite batcher, which also turns the image.
 */
package com.telnonia.app.game.opengl.scene;

import com.telnonia.app.game.gl.TextureRegion;
import com.telnonia.app.game.gl.renderers.GLSpriteBatcher;
import com.telnonia.app.game.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * A sprite centred at position that turns by rotation degrees about origin.
 */
public class Actor {
    public final Vector2 position;
    public final Vector2 origin;
    public float width;
    public float height;
    public float rotation;
    public TextureRegion region;
    private final List<Action> actions = new ArrayList<Action>();

    public Actor(Vector2 position, float width, float height, TextureRegion region) {
        this.position = position;
        // origin starts as a copy at the position, so a new actor turns in place until origin is
        // moved.
        this.origin = new Vector2(position);
        this.width = width;
        this.height = height;
        this.region = region;
    }

    public void action(Action action) {
        action.setTarget(this);
        actions.add(action);
    }

    public void act(float delta) {
        // Loops over a copy, so removing done actions, or a listener adding actions, does not
        // disturb the iteration.
        for (Action action : new ArrayList<Action>(actions)) {
            action.act(delta);
            if (action.isDone()) {
                actions.remove(action);
                action.finish();
            }
        }
    }

    public void draw(GLSpriteBatcher batcher) {
        double rad = Math.toRadians(rotation);
        float dx = position.x - origin.x;
        float dy = position.y - origin.y;
        // For example, position (2, 0), origin (0, 0) and rotation 90 give the centre (0, 2), and
        // the sprite is also drawn turned by 90 degrees.
        float x = origin.x + (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
        float y = origin.y + (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
        batcher.drawSprite(x, y, width, height, rotation, region);
    }
}
