package com.telnonia.app.game.opengl.scene;

public interface OnActionCompleted {
    /**
     * The action reached its end.
     */
    void completed(Action action);

    /**
     * The actor dropped the action.
     */
    void finished(Action action);
}
