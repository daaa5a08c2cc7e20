/*
 * Lets a screen part take touches; each handler returns true when it used the touch, as LevelWheel
 * does only for a hit on a scene.
 */
package com.zentelio.birdjump.input;

import com.alvovel.mobile.util.TouchEvent;

/**
 * Receives touch down, up and move with coordinates and the event.
 */
public interface TouchListener 
{
	public boolean onTouchDown(float x, float y, TouchEvent event);
	public boolean onTouchUp(float x, float y, TouchEvent event);
	public boolean onTouchMove(float x, float y, TouchEvent event);
}
