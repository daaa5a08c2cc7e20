package com.zentelio.birdjump.input;

import com.alvovel.mobile.mesh.ShapeRenderer;

/**
 * Supplies the scene and receives key codes.
 */
public interface InputListener 
{
	public abstract ShapeRenderer getScene();
	public abstract void onKey(int key);
}
