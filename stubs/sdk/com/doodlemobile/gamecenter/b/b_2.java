/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter.b;

/** Player profile: no sign-in service here, so never signed in. */
public final class b_2 {
    public static boolean b() {
        return false;
    }
}
