/*
 * Tests two axis-aligned rectangles for overlap, where edges that only touch do not count.
 */
package com.zentelio.birdjump.collision;

import com.zentelio.birdjump.geom.Rect2;

public final class RectCollision
{		
	public static boolean intersects(Rect2 r1, Rect2 r2)
	{
		return
			((r1.x < r2.x+r2.width) &&
			(r1.x+r1.width > r2.x) &&
			(r1.y < r2.y+r2.height) &&
			(r1.y+r1.height > r2.y));
	}
}
