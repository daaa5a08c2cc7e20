/*
 * Holds one touch sample for up to 20 pointers, filled from a MotionEvent by a handler picked once
 * at class load: MultiTouchHandler when MotionEvent has the per-pointer methods, and
 * SingleTouchHandler otherwise. The static scale and offset fields apply to every event converted
 * afterwards.
 */
package com.alvovel.mobile.util;

import android.view.MotionEvent;

/**
 * 对Android所提供的触摸实现，建立统一的支持多点触控的接口。
 */
public final class TouchEvent {
	
	// 表示最大支持多点触控个数
	private static final int MAX_TOUCHES = 20;

	/**
	 * 每个触点占5个元素：0、1是缩放偏移后的坐标，2、3是原始坐标
	 */
	float[] coords;
	int[] pointerIds;
	int actionWord;
	
	/**
	 * 多点触控时，有多少个触点
	 */
	int pointerCount;
	
	/**
	 * 设备事件产生的毫秒时间
	 */
	long timeStamp;
	
	/**
	 * 指向下一触摸的指针
	 */
	public TouchEvent next;
	
	private static int multiTouchLevel = 0;
	private static TouchHandler handler;
	public static float scaleX = 1.0F;
	public static float scaleY = 1.0F;
	/**
	 * Offsets default to 0, so until set, a raw x of 100 reports 100.
	 */
	public static float offsetX = 0.0F;
	public static float offsetY = 0.0F;
	
	static {
		
		// getMethod throws if any method is missing, which lands in the catch and selects the
		// single-pointer handler.
		try {
			MotionEvent.class.getMethod("getPointerCount");
			MotionEvent.class.getMethod("getPointerId", new Class[] { Integer.TYPE });
			MotionEvent.class.getMethod("getX", new Class[] { Integer.TYPE });
			MotionEvent.class.getMethod("getY", new Class[] { Integer.TYPE });
			multiTouchLevel = 5;
		} catch (Exception e) {
			multiTouchLevel = 0;
		}
		
		if(multiTouchLevel >= 5) {
	         handler = new MultiTouchHandler();
	      } else {
	         handler = new SingleTouchHandler();
	      }
	}
	
	public TouchEvent() {
		coords = new float[MAX_TOUCHES * 5];
		pointerIds = new int[MAX_TOUCHES];
	}
	
	public final float getY() {
		return this.coords[1];
	}
	
	public final long getTimeStamp() {
		return this.timeStamp;
	}
	
	public final int getAction() {
		// Keeps the low 8 bits, dropping the pointer index that Android packs above them.
		return this.actionWord & 255;
	}
	
	public final void setAction(int action) {
		// Keeps the upper bits and ORs in action, so action must fit in 8 bits: word 0x0105 with
		// action 1 becomes 0x0101.
		this.actionWord = this.actionWord & -256 | action;
	}
	
	public final float getX() {
		return this.coords[0];
	}
	
	public final void fromMotionEvent(MotionEvent event) {
		handler.handleEvent(event, this);
	}
}
