/*
 * Receives each queued key event that InputManager.dispatchEvents hands out.
 */
package com.alvovel.mobile.input;

import android.view.KeyEvent;

public interface KeyHandler
{
    public void handleKey(KeyEvent event);
}
