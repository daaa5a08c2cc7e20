/*
 * Draws a loading animation at a fixed 480 by 800 virtual size. An egg sprite falls under gravity
 * toward a rest line and is relaunched each time it passes it, squashed wider the faster it moves.
 * init must run before start and drawFrame, since both use the textures and batch it creates;
 * release marks the textures unloaded. drawFrame also paces itself by sleeping toward about 16 ms
 * per frame.
 */
package com.zentelio.birdjump;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.callback.LifecycleCallbacks;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.math.Vector2;

/**
 * Loading animation: an egg bounces above a logo on a solid background. drawFrame() steps and
 * draws one frame.
 */
public final class LoadingScreen implements LifecycleCallbacks
{
	private SpriteBatch renderer;

	private float screenWidth = 480;

	private float screenHeight = 800;

	private Texture logoSprite;

	private Texture eggSprite;

	private Texture eggSpriteTwo;

	private float clearRed = 0xb1 / 255f;

	private float clearGreen = 0xd9 / 255f;

	private float clearBlue = 0x37 / 255f;

	/**
	 * Added to velocity on each step, scaled by dt.
	 */
	private Vector2 gravity = new Vector2(0, 8);

	private Vector2 velocity = new Vector2();

	private Vector2 eggPosition = new Vector2();
	
	/**
	 * Starts at 0, so the first drawFrame sees a huge delta, which the cap limits.
	 */
	private long lastFrameTime;

	@Override
	public final void init()
	{
		if (renderer == null)
		{
			renderer = new SpriteBatch((byte) 0);
			renderer.getCamera().setSize(480, 800);
		}
		if (logoSprite == null)
		{
			logoSprite = AnimationCache.getInstance().getTextureByName("loading_a.png");
		}

		if (eggSprite == null)
		{
			eggSprite = AnimationCache.getInstance().getTextureByName("loading_egg.png");
		}
		if (eggSpriteTwo == null)
		{
			eggSpriteTwo = AnimationCache.getInstance().getTextureByName("loading_egg_two.png");
		}
	}

	@Override
	public final void setScreenHeight(int height)
	{
		// Places the egg at half of height minus 30 and launches it at -50. For example, height
		// 800 gives y 370, which is the rest line for an 800 high screen.
		eggPosition.y = (height/2) - 30;
		
		velocity.y = -50;
	}

	@Override
	public final void start()
	{
		logoSprite.upload();
		eggSprite.upload();
		eggSpriteTwo.upload();
	}

	@Override
	public final void drawFrame()
	{
		DoodleGlobals.view.gl.glClearColor(clearRed, clearGreen, clearBlue, 1);
		DoodleGlobals.view.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		long frameStart = SystemClock.uptimeMillis();
		long delta = frameStart -lastFrameTime;
		// Physics steps only when more than 12 ms have passed. dt is milliseconds divided by 100,
		// capped at 0.4; a 20 ms gap gives dt 0.2 and adds 1.6 to velocity.y.
		if(delta  > 12l)
		{
			lastFrameTime = frameStart ;
			final long MAX_DT = 40l;
			float dt ;
			if(delta  > MAX_DT)
			{
				dt = MAX_DT * 1.0f / 100;
			}
			else
			{
				dt = delta * 1.0f /  100;
			}
			
			velocity.translate(gravity.x * dt, gravity.y * dt);

			eggPosition.translate(velocity.x * dt, velocity.y * dt);

			// bounce the egg back up once it reaches the rest line
			if (eggPosition.y > (screenHeight / 2) - 30)
			{
				eggPosition.y = (screenHeight / 2) - 30;
				velocity.y = -50;
			}
			// Now holds this step's own run time, which sizes the sleep below; when no step ran,
			// delta is the gap since the last step.
			delta  = SystemClock.uptimeMillis() - frameStart;
		}
		
		
		if(delta   < 16l)
		{
			try
			{
				Thread.sleep(16l - delta  );
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				Thread.sleep(1);
			}
			catch (Exception e)
			{
			}
		}
		renderer.begin();
		renderer.draw(eggSpriteTwo, (screenWidth - eggSpriteTwo.getImageWidth()) / 2,
				(screenHeight / 2) - 40);
		// Width grows with the square of speed. At velocity.y -50 the scale is about 3.33, which
		// adds about 11 px, and the x offset keeps the egg centred.
		float eggScale = Math.abs(velocity.y) / 15;
		float eggWidth = eggSprite.getImageWidth() + eggScale * eggScale;
		renderer.draw(eggSprite, (screenWidth - eggWidth) / 2, eggPosition.y,
				eggWidth, eggSprite.getImageHeight());
		renderer.draw(logoSprite, (screenWidth - logoSprite.getImageWidth()) / 2,
				(screenHeight / 2));
		renderer.end();

	}

	@Override
	public final void release()
	{
		logoSprite.markUnloaded();
		eggSprite.markUnloaded();
		eggSpriteTwo.markUnloaded();
	}

}
