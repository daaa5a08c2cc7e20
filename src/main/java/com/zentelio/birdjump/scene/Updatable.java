/*
 * Declares a single no-argument update method for objects that advance their own state.
 */
package com.zentelio.birdjump.scene;

/**
 * 该接口表明对象具有一种更新方法。
 */
public interface Updatable {
	public void update();
}
