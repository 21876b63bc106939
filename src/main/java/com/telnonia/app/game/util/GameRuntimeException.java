/*
 * Unchecked exception type for game errors; each of its four constructors hands its message and
 * cause straight to RuntimeException, so callers need not declare it.
 */
package com.telnonia.app.game.util;

/**
 * A runtime exception used to catch errors in the game.
 */
public class GameRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 2325496791666186601L;

    public GameRuntimeException()
    {
        super();
    }

    public GameRuntimeException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public GameRuntimeException(String detailMessage)
    {
        super(detailMessage);
    }

    public GameRuntimeException(Throwable throwable)
    {
        super(throwable);
    }

}
