/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package se.dravedex.hammarby;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="se.dravedex.hammarby.permission.C2D_MESSAGE";
    }
}
