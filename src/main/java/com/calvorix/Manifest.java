/*
 * Holds the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.calvorix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calvorix.permission.C2D_MESSAGE";
    }
}
