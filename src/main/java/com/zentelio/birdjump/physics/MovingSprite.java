package com.zentelio.birdjump.physics;

import com.alvovel.mobile.math.Vector2;

/**
 * Widget with a velocity and an acceleration for subclasses to animate.
 */
public class MovingSprite extends Widget{
	public MovingSprite(float x, float y, float width, float height)
	{
		super(x,y,width,height);		
	}
	
	public void update(long dt)
	{
	}
	
	public final Vector2 velocity = new Vector2();
	public final Vector2 acceleration = new Vector2();
}
