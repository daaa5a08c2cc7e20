/* Stand-in for the game-center SDK (com.doodlemobile.gamecenter), which no registry serves: only the members this project calls. */
package com.doodlemobile.gamecenter.input;

import android.view.KeyEvent;

/** Keys the SDK keeps to itself: every key but Back, which the game handles. */
public final class KeyFilter {
    public static boolean handlesKey(int keyCode) {
        return keyCode != KeyEvent.KEYCODE_BACK;
    }
}
