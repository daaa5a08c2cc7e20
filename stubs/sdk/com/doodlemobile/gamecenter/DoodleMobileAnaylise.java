/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter;

import android.content.Context;

/** Analytics: keeps the context while a session runs and sends nothing. */
public final class DoodleMobileAnaylise {
    public static Context context;

    public static void init(Context context) {
        DoodleMobileAnaylise.context = context;
    }

    public static void onStop() {
        context = null;
    }
}
