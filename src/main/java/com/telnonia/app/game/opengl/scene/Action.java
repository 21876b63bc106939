package com.telnonia.app.game.opengl.scene;

/**
 * Something an actor does over time; the actor runs it on every act and drops it once done.
 */
public abstract class Action {
    protected Actor target;
    protected boolean done;
    protected OnActionCompleted listener;

    public void setTarget(Actor actor) {
        this.target = actor;
    }

    public abstract void act(float delta);

    public boolean isDone() {
        return done;
    }

    public void setCompletionListener(OnActionCompleted listener) {
        this.listener = listener;
    }

    protected void callActionCompletedListener() {
        if (listener != null) {
            listener.completed(this);
        }
    }

    void finish() {
        if (listener != null) {
            listener.finished(this);
        }
    }
}
