/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter;

import android.content.Context;

/** Session start: keeps the context it was handed and sends nothing. */
public final class DoodleMobile {
    public static Context started;

    public static void onStart(Context context) {
        started = context;
    }
}
