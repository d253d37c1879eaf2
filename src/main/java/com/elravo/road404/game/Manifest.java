/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.elravo.road404.game;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elravo.transportempiregp.permission.C2D_MESSAGE";
    }
}
