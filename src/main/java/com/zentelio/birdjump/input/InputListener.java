/*
 * Callback contract that supplies a ShapeRenderer and receives integer key values.
 */
package com.zentelio.birdjump.input;

import com.alvovel.mobile.mesh.ShapeRenderer;

public interface InputListener 
{
	public abstract ShapeRenderer getShapeRenderer();
	public abstract void onValue(int key);
}
