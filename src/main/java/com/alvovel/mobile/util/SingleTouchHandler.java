package com.alvovel.mobile.util;

import android.view.MotionEvent;

/**
 * A {@link TouchHandler} that works with the screen as if it only had
 * one pointer.
 */
final class SingleTouchHandler implements TouchHandler {

	@Override
	public final void handleEvent(MotionEvent event, TouchEvent touchEvent) {
		touchEvent.actionWord = event.getAction();
		touchEvent.pointerCount = 1;
		// Always one pointer with id 0. Slots 0-1 hold scaled, 2-3 raw coordinates, as in
		// TouchEvent.
		touchEvent.pointerIds[0] = 0;
		touchEvent.coords[0] = event.getX() * TouchEvent.scaleX + TouchEvent.offsetX;
		touchEvent.coords[1] = event.getY() * TouchEvent.scaleY + TouchEvent.offsetY;
		touchEvent.coords[2] = event.getX();
		touchEvent.coords[3] = event.getY();
		touchEvent.timeStamp = event.getEventTime();
	}
}
