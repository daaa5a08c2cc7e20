/*
 * Keeps a static stack of GL scissor rectangles so that nested clips intersect. push narrows the
 * new rect to the one below and applies it; pop reapplies the previous rect, or turns scissoring
 * off at depth zero. Every push needs a matching pop.
 */
package com.zentelio.birdjump.physics;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.Camera;
import com.alvovel.mobile.math.Vector3;
import com.zentelio.birdjump.geom.Rect2;

public final class ScissorStack
{
	private static Rect2[] stack = new Rect2[32];

	private static int depth = 0;

	public static void pop()
	{
		depth--;

		if (depth == 0)
		{
			DoodleGlobals.view.gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
		else
		{
			Rect2 r = stack[depth - 1];
			DoodleGlobals.view.gl.glScissor((int) r.x, (int) r.y, (int) r.width, (int) r.height);
		}
	}

	private static Vector3 tmpVector = new Vector3();

	/**
	 * Projects two opposite corners through the camera to give the rect in window coordinates,
	 * ready for push.
	 */
	public static void transformRect(Camera camera, Rect2 rect, Rect2 dest)
	{
		tmpVector.set(rect.x, rect.y, 0.0f);

		camera.project(tmpVector);

		dest.x = tmpVector.x;
		dest.y = tmpVector.y;

		tmpVector.set(rect.x + rect.width, rect.y + rect.height, 0.0f);

		camera.project(tmpVector);

		dest.width = tmpVector.x - dest.x;
		dest.height = tmpVector.y - dest.y;
	}

	public static void push(Rect2 rect)
	{
		// normalize a rect with negative width or height
		if (rect.width < 0)
		{
			// A width of -20 at x 100 becomes a width of 20 at x 80.
			rect.width = -rect.width;
			rect.x -= rect.width;
		}

		if (rect.height < 0)
		{
			rect.y += rect.height;
			rect.height = -rect.height;
		}

		if (depth == 0)
		{
			DoodleGlobals.view.gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
		else
		{
			Rect2 r = stack[depth - 1];
			// Intersection with the rect below, at least 1 pixel wide and high: a top of
			// (0,0,100,100) and a new rect of (50,50,100,100) give (50,50,50,50).
			float minx = Math.max(r.x, rect.x);
			float maxx = Math.min(r.x + r.width, rect.x + rect.width);
			float miny = Math.max(r.y, rect.y);
			float maxy = Math.min(r.y + r.height, rect.y + rect.height);
			rect.x = minx;
			rect.width = Math.max(1, maxx - minx);
			rect.y = miny;
			rect.height = Math.max(1, maxy - miny);
		}

		// the stack holds at most 32 rects
		depth++;
		if (depth > 32)
		{
			Log.w("DoodleEngine", "what's wrong ?  the stack is overflowing");
		}
		// Stores and mutates the caller's rect object.
		stack[depth - 1] = rect;
		DoodleGlobals.view.gl.glScissor((int) rect.x, (int) rect.y, (int) rect.width,
				(int) rect.height);

	}
}
