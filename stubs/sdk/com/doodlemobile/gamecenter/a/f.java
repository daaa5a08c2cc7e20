/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter.a;

import android.app.Activity;

/** The SDK's timed panel: opened with a(activity), closed with b(). */
public final class f {
    public static boolean open;

    public static void a(Activity activity) {
        open = true;
    }

    public static void b() {
        open = false;
    }
}
