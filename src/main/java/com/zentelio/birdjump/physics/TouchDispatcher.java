/*
 * Routes touches within one layer to its listeners in list order, and keeps the listener that
 * accepted the down so that moves and the up reach it.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.util.FastList;
import com.alvovel.mobile.util.TouchEvent;
import com.zentelio.birdjump.input.TouchListener;

public final class TouchDispatcher
{

	private float offsetX;
	private float offsetY;

	/**
	 * Added to the y of every dispatched touch; the x offset is cleared.
	 */
	public final void setVerticalOffset(float offset)
	{
		this.offsetX = 0;
		this.offsetY = offset;
	}

	private FastList listeners = new FastList(20);

	/**
	 * The duplicate check uses identity, so a listener is added at most once.
	 */
	public final void addListener(TouchListener listener)
	{
		boolean contains = false;

		for (int i = listeners.head; i != -1; i = listeners.next(i))
		{
			if (listeners.get(i) == listener)
			{
				contains = true;
				break;
			}
		}
		if (!contains)
		{

			this.listeners.add(listener);
		}
	}

	private TouchListener activeListener = null;

	// action: 0 = down, 1 = up, 2 = move
	public final boolean dispatchTouch(float x, float y, int action, TouchEvent touchInfo)
	{
		x += offsetX;
		y += offsetY;
		if (action == 0)
		{
			this.activeListener = null;
			for (int i = listeners.head; i != -1; i = listeners.next(i))
			{
				TouchListener listener = (TouchListener) listeners.get(i);

				if (listener.onTouchDown(x, y, touchInfo))
				{

					this.activeListener = listener;
					return true;
				}
			}
		}
		else if (action == 2)
		{
			if (this.activeListener != null)
			{

				if (this.activeListener.onTouchMove(x, y, touchInfo))
				{
					return true;
				}
			}
			// A rejected move is offered to all listeners as a down, which lets a finger slide
			// onto another button.
			this.activeListener = null;
			for (int i = listeners.head; i != -1; i = listeners.next(i))
			{
				TouchListener listener = (TouchListener) listeners.get(i);

				if (listener.onTouchDown(x, y, touchInfo))
				{

					this.activeListener = listener;
					return true;
				}
			}

		}
		else if (action == 1)
		{

			if (this.activeListener != null)
			{
				this.activeListener.onTouchUp(x, y, touchInfo);
			}
			this.activeListener = null;
			// An up always reports handled, even when there is no active listener.
			return true;
		}

		return false;
	}
}
