/*
 * Asks the shared view in DoodleGlobals for one more frame, and does nothing while no view exists.
 */
package com.alvovel.mobile.app;

import com.alvovel.mobile.DoodleGlobals;

/**
 * Frame requests to the running GL view.
 */
public final class GameRenderer {
    public static void requestRender() {
        if (DoodleGlobals.view != null) {
            DoodleGlobals.view.requestRender();
        }
    }
}
