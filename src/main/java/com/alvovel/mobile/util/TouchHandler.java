package com.alvovel.mobile.util;

import android.view.MotionEvent;

/**
 * 将原生{@link MotionEvent}转换为{@link TouchEvent}。
 */
public interface TouchHandler {
	/**
	 * 复制{@link MotionEvent}到{@link TouchEvent}
	 */
	void handleEvent(MotionEvent event, TouchEvent touchEvent);
}
