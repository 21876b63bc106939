/*
 * Moves the target's rotation from the value it had when attached to the goal, either linearly or
 * through an optional interpolator. Time starts counting in setTarget, so the same instance runs
 * again from zero when it is attached again.
 */
package com.telnonia.app.game.opengl.scene.action;

import android.view.animation.Interpolator;

import com.telnonia.app.game.opengl.scene.Action;
import com.telnonia.app.game.opengl.scene.Actor;

/**
 * Turns its actor from its rotation at the start to the given rotation over the given seconds.
 */
public class RotateToAction extends Action {
    private float rotation;
    private float duration;
    private float startRotation;
    private float taken;
    private Interpolator interpolator;

    public static RotateToAction $(float rotation, float duration) {
        RotateToAction action = new RotateToAction();
        action.rotation = rotation;
        action.duration = duration;
        return action;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void setTarget(Actor actor) {
        super.setTarget(actor);
        // The start value is read when the action is attached, not when it is created.
        startRotation = actor.rotation;
        taken = 0;
        done = false;
    }

    @Override
    public void act(float delta) {
        taken += delta;
        // Once time runs out it lands exactly on the goal, whatever the interpolator would return.
        if (taken >= duration) {
            target.rotation = rotation;
            done = true;
            callActionCompletedListener();
            return;
        }
        float alpha = taken / duration;
        if (interpolator != null) {
            alpha = interpolator.getInterpolation(alpha);
        }
        // For example, start 0 and goal 90 with 0.5 s taken of 2 s and no interpolator gives 22.5.
        target.rotation = startRotation + (rotation - startRotation) * alpha;
    }
}
