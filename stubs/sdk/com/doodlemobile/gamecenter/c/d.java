/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter.c;

import android.content.Context;

/** A score request. */
public final class d {
    public final Context context;
    public final long score;

    public d(Context context, long score) {
        this.context = context;
        this.score = score;
    }
}
