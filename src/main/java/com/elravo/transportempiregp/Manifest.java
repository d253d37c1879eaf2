/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.elravo.transportempiregp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elravo.transportempiregp.permission.C2D_MESSAGE";
    }
}
