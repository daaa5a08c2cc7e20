/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter.f;

import com.doodlemobile.gamecenter.c.d;
import com.doodlemobile.gamecenter.c.o;

import java.util.ArrayList;
import java.util.List;

/** The leaderboard server: keeps each request it is given and answers submitted. */
public final class b {
    public static final List<d> requests = new ArrayList<d>();

    public static int a(d request) {
        requests.add(request);
        return o.a;
    }
}
