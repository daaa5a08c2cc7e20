/*
 * Base for drawable UI items that stores a centre position and bounds built from it; (100, 50)
 * with half sizes 10 and 5 gives bounds at (90, 45), 20 by 10.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.math.Vector2;
import com.zentelio.birdjump.geom.Rect2;

public class Widget
{
	public final Vector2 position;

	public final Rect2 bounds;

	public Widget(float centerX, float centerY, float halfWidth, float halfHeight)
	{
		this.position = new Vector2(centerX, centerY);
		this.bounds = new Rect2(centerX - halfWidth, centerY - halfHeight, halfWidth * 2,
				halfHeight * 2);

	}

	public void draw(SpriteBatch renderer)
	{

	}

	public void drawAt(SpriteBatch renderer, float x, float y)
	{

	}
}
