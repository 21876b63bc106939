/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.telnonia.app.wheel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telnonia.app.wheelparty.permission.C2D_MESSAGE";
    }
}
