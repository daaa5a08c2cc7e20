/*
 * Copies up to 20 pointers from a MotionEvent into a TouchEvent, each with its id and both
 * scaled-and-offset and raw coordinates.
 */
package com.alvovel.mobile.util;

import android.view.MotionEvent;

/**
 * A {@link TouchHandler} that supports multiple pointers.
 */
 final class MultiTouchHandler implements TouchHandler {

	@Override
	public final void handleEvent(MotionEvent event, TouchEvent touchEvent) {
		touchEvent.actionWord = event.getAction();
		int pointerCount = touchEvent.pointerCount = Math.min(20, event.getPointerCount());
		
		for(int i = 0; i < pointerCount && i < 20; i++){
			// Five floats per pointer, four written here: pointer 2 fills coords 10 to 13, and
			// slot 14 is left as is.
			int off = i * 5;
			touchEvent.pointerIds[i] = event.getPointerId(i);
			touchEvent.coords[off++] = event.getX(i) * TouchEvent.scaleX + TouchEvent.offsetX;
			touchEvent.coords[off++] = event.getY(i) * TouchEvent.scaleY + TouchEvent.offsetY;
			touchEvent.coords[off++] = event.getX(i);
			touchEvent.coords[off++] = event.getY(i);
			touchEvent.timeStamp = event.getEventTime();
		}

	}

}
