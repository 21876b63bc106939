package com.telnonia.app.wheel.data;

/**
 * Names the two player modes a game can be set to.
 */
public enum GamePlayerType {
    ORDER,
    SPIN
}
