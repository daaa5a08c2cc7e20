/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

import android.content.Context;

/** Analytics sessions: keeps the context and key it was handed and sends nothing. */
public final class FlurryAgent {
    public static Context session;
    public static String apiKey;

    public static void onStartSession(Context context, String key) {
        session = context;
        apiKey = key;
    }

    public static void onEndSession(Context context) {
        session = null;
    }
}
