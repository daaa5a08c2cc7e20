/* Stand-in for the Flurry analytics SDK (com.flurry.android): only the members this project reads. */
package com.flurry.android;

import android.util.Log;

/** Logging. */
final class am {
    static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
