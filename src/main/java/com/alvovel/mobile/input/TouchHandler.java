/*
 * Receives queued touch events; InputManager.dispatchEvents ignores the returned boolean.
 */
package com.alvovel.mobile.input;

import com.alvovel.mobile.util.TouchEvent;

public interface TouchHandler
{
    public boolean handleTouch(TouchEvent event);
}
