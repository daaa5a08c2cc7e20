/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter;

import android.content.Context;

/** Settings: keeps the context it was handed. */
public final class DoodleMobileSettings {
    public static Context context;

    public static void init(Context context) {
        DoodleMobileSettings.context = context;
    }
}
