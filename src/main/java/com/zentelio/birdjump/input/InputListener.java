package com.zentelio.birdjump.input;

import com.alvovel.mobile.mesh.ShapeRenderer;

/**
 * Supplies the scene and receives key codes.
 */
public interface InputListener 
{
	public abstract ShapeRenderer getShapes();
	public abstract void onValue(int key);

	public default ShapeRenderer getShapeRenderer()
	{
		return getShapes();
	}
}
