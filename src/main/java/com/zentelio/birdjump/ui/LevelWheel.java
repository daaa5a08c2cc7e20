/*
 * Picks one of four scenes by touch: onTouchDown and onTouchMove map a point to a scene index, and
 * update eases the light toward that index each frame. selected starts from GameSettings but is
 * not written back here.
 */
package com.zentelio.birdjump.ui;

import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.TouchEvent;
import com.zentelio.birdjump.input.TouchListener;

/**
 * The four background scenes in a row at the bottom of the scene select screen; a touch on one
 * selects it, and a light slides behind the selected one.
 */
public final class LevelWheel implements TouchListener
{
	private static final float LEFT = 15, TOP = 600, WIDTH = 100, HEIGHT = 70, GAP = 115;

	/** The selected scene, 0 to 3. */
	public int selected;
	private final TextureRegion[] scenes = new TextureRegion[4];
	private final TextureRegion light;
	private float lightX;

	public LevelWheel()
	{
		Texture options = AnimationCache.getInstance().getTextureByName("options_resource.png");
		for (int i = 0; i < scenes.length; i++)
		{
			// The scenes are a 2x2 grid of 200x140 cells in options_resource.png, drawn shrunk to
			// 100x70.
			scenes[i] = new TextureRegion(options, (i % 2) * 200, (i / 2) * 140, 200, 140);
		}
		light = new TextureRegion(AnimationCache.getInstance().getTextureByName("lighting.png"));
		selected = GameSettings.getSceneSelect();
		lightX = LEFT + selected * GAP;
	}

	@Override
	public final boolean onTouchDown(float x, float y, TouchEvent event)
	{
		// floor, not an int cast, keeps points left of LEFT negative. x = 250 gives 2.04 and scene
		// 2, while x = 10 gives -1 and is refused. A touch in a gap counts for the scene to its
		// left.
		int scene = (int) Math.floor((x - LEFT) / GAP);
		if (y < TOP || y > TOP + HEIGHT || scene < 0 || scene >= scenes.length)
		{
			return false;
		}
		selected = scene;
		return true;
	}

	@Override
	public final boolean onTouchMove(float x, float y, TouchEvent event)
	{
		return onTouchDown(x, y, event);
	}

	@Override
	public final boolean onTouchUp(float x, float y, TouchEvent event)
	{
		return false;
	}

	/** Slides the light toward the selected scene. */
	public final void update(long dt)
	{
		// Covers dt/100 of the remaining distance, or all of it once dt reaches 100: from 15
		// toward 245 with dt 50 the light moves to 130.
		lightX += (LEFT + selected * GAP - lightX) * Math.min(1f, dt / 100f);
	}

	public final void draw(SpriteBatch batch)
	{
		batch.draw(light, lightX - 6, TOP - 6, WIDTH + 12, HEIGHT + 12);
		for (int i = 0; i < scenes.length; i++)
		{
			batch.draw(scenes[i], LEFT + i * GAP, TOP, WIDTH, HEIGHT);
		}
	}
}
