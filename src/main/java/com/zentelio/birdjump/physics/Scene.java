/*
 * Base for screens that route touches to stacked layers of TouchDispatchers and remember which
 * layer claimed the gesture. Subclasses implement onShow, onHide and onDispose, and may override
 * update, render and canExit.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.graphics.Camera;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.TouchEvent;
import com.zentelio.birdjump.input.InputListener;
import com.zentelio.birdjump.input.TouchListener;

public abstract class Scene
{
	private static int DEFAULT_LAYER_COUNT = 1;

	private int layerCount;

	private Camera view;

	protected InputListener sceneListener;

	public TouchDispatcher[] layers;

	public Scene()
	{
		this(DEFAULT_LAYER_COUNT);
	}

	public Scene(int layerCount)
	{
		this.layerCount = layerCount;

		layers = new TouchDispatcher[layerCount];

		for (int i = 0; i < layerCount; i++)
		{

			layers[i] = new TouchDispatcher();
		}
	}

	public final void addListener(int layer, TouchListener listener)
	{
		if (layer < 0 || layer >= this.layerCount)
		{
			throw new ArrayIndexOutOfBoundsException(layer);
		}

		this.layers[layer].addListener(listener);
	}

	/**
	 * The layer that accepted the current touch-down; later move and up events go to it.
	 */
	private TouchDispatcher activeDispatcher = null;

	public void update(long deltaTime)
	{
	
	}

	public abstract void onHide();

	public void render(SpriteBatch renderer)
	{

	}

	public final void setView(Camera view)
	{
		this.view = view;
	}

	public final void setSceneListener(InputListener l)
	{
		this.sceneListener = l;
	}

	// action: 0 = down, 1 = up, 2 = move; layers are tried from top to bottom
	public final boolean dispatchTouch(float x, float y, int action, TouchEvent touchInfo)
	{
		if (action == 0)
		{

			if (activeDispatcher != null)
			{
				activeDispatcher = null;
			}

			// A higher index takes a touch before the layers beneath it.
			for (int i = layerCount - 1; i >= 0; i--)
			{
				TouchDispatcher dispatcher = layers[i];
				if (dispatcher != null && dispatcher.dispatchTouch(x, y, action, touchInfo))
				{
					activeDispatcher = dispatcher;
					return true;
				}
			}

		}
		else if (action == 2)
		{
			if (activeDispatcher != null)
			{
				if (activeDispatcher.dispatchTouch(x, y, action, touchInfo))
				{
					return true;
				}
			}

			// When the active layer rejects a move, the move is retried as a fresh down across all
			// layers. The event's action is switched to 0 for this and is set back to 2 only if no
			// layer takes it.
			activeDispatcher = null;
			touchInfo.setAction(0);

			for (int i = layerCount - 1; i >= 0; i--)
			{
				TouchDispatcher dispatcher = layers[i];
				if (dispatcher != null
						&& dispatcher.dispatchTouch(x, y, 0, touchInfo))
				{
					activeDispatcher = dispatcher;
					return true;
				}
			}
			touchInfo.setAction(2);
		}
		else if (action == 1)
		{
			if (this.activeDispatcher != null)
			{
				// The up's return value is ignored, and the method still returns false.
				activeDispatcher.dispatchTouch(x, y, action, touchInfo);

				activeDispatcher = null;
			}

		}

		return false;
	}

	public abstract void onShow();

	public abstract void onDispose();

	/**
	 * Default is true; GameScreenManager acts on a key release only when this returns false.
	 */
	public boolean canExit()
	{
		return true;
	}

	public final Camera getView()
	{
		return this.view;
	}

}
