package com.telnonia.app.wheel.data;

/**
 * Placeholder tokens inside task text; the database helper counts them to set player minimums.
 */
public interface TaskCodes {
    String ANY_PLAYER = "%ANY%";
    String SAME_SEX_PLAYER = "%SAME SEX%";
    String OTHER_SEX_PLAYER = "%OPPOSITE SEX%";
}
