/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package syvotec.basics.soundboard;

public final class Manifest {

    public final static class permission {

        public final static String C2D_MESSAGE = "syvotec.basics.soundboard.permission.C2D_MESSAGE";
    }

}
