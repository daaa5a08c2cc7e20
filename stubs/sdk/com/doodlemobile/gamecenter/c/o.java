/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter.c;

/** Result codes of a score submission. */
public final class o {
    /** submitted */
    public static final int a = 0;
    /** failed */
    public static final int b = 1;
    /** not signed in */
    public static final int c = 2;
}
