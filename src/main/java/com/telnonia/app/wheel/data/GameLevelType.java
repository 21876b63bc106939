package com.telnonia.app.wheel.data;

/**
 * Names the three level modes a game can be set to.
 */
public enum GameLevelType {
    AUTO,
    RANDOM,
    MANUAL
}
