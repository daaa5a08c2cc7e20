/*
 * Stores a rectangle as four public floats that callers read and write directly; the no-argument
 * form leaves all four at 0.
 */
package com.zentelio.birdjump.geom;

/**
 * An axis-aligned rectangle: its top-left corner and its size.
 */
public final class Rect2
{
	public float x, y, width, height;

	public Rect2()
	{
	}

	public Rect2(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
