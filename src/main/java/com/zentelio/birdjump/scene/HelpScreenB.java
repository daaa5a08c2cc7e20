/*
 * Shows one full-screen help image and leaves when its screen-wide button reports a value. onValue
 * plays a sound, stores the code and starts a green overlay fading in from transparent. render
 * steps and clamps fadeAlpha each frame. Once it reaches 1.0, update hands the stored code to
 * sceneListener. onShow resets both fields, so each showing opens by fading the overlay away.
 */
package com.zentelio.birdjump.scene;

import javax.microedition.khronos.opengles.GL10;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.mesh.ShapeType;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.OnValueListener;
import com.zentelio.birdjump.physics.Scene;
import com.zentelio.birdjump.sound.SoundManager;

public final class HelpScreenB extends Scene implements OnValueListener {

	/**
	 * Overlay opacity from 0 to 1. onValue and onShow set it, render steps it and update reads it.
	 */
	private float fadeAlpha = 1.0f;
	private boolean active = false;
	private int selectedCode = -1;

	private Texture helpImage = AnimationCache.getInstance().getTextureByName(
			"help_b.png");

	public HelpScreenB() {
		// The button covers the whole 480 by 800 area and is never drawn. Its actionCode 2012 is
		// the value onValue receives.
		Button back = new Button(0, 0, 480, 800);
		back.actionCode = 2012;
		back.setListener(this);
		this.addListener(0, back);
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onValue(int value) {
		SoundManager.getInstance().playEffect(9);
		selectedCode = value;
		active = true;
		// Starting from 0 restarts the fade-in even if the entry fade-out is still running. A
		// second press restarts it again and overwrites selectedCode.
		fadeAlpha = 0.0f;
	}

	@Override
	public final void update(long dt) {
		// leave only once the overlay is fully opaque
		if (active && fadeAlpha == 1.0f) {
			// Fires on every update until onShow clears active.
			sceneListener.onValue(selectedCode);
		}
	}

	@Override
	public final void render(SpriteBatch batch) {
		batch.begin();
		batch.setColor(1, 1, 1, 1);
		batch.resetTransform();
		batch.disableBlending();
		batch.draw(helpImage, 0, 0);
		batch.end();

		// green overlay fading in when leaving, out otherwise
		DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);
		DoodleGlobals.view.gl.glBlendFunc(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The fade advances by 0.1 per rendered frame, so it takes about ten frames. The clamp
		// makes fadeAlpha exactly 1.0f, which lets update's equality test succeed despite rounding
		// in the sums.
		if (active) {
			fadeAlpha += 0.1f;
			if (fadeAlpha > 1.0f) {
				fadeAlpha = 1.0f;
			}
			sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
			sceneListener.getShapeRenderer().setColor(177.0f / 255,
					217.0f / 255, 55.0f / 255, fadeAlpha);
			sceneListener.getShapeRenderer().filledRect(800);
			sceneListener.getShapeRenderer().end();
		} else {
			// Outside an exit, the overlay is drawn only while some opacity remains, which is
			// about ten frames after onShow's 1.0.
			if (fadeAlpha > 0.0f) {
				fadeAlpha -= 0.1f;
				if (fadeAlpha < 0.0f) {
					fadeAlpha = 0.0f;
				}
				sceneListener.getShapeRenderer()
						.begin(ShapeType.FilledRectangle);
				sceneListener.getShapeRenderer().setColor(177.0f / 255,
						217.0f / 255, 55.0f / 255, fadeAlpha);
				sceneListener.getShapeRenderer().filledRect(800);
				sceneListener.getShapeRenderer().end();
			}
		}
		DoodleGlobals.view.gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public final void onShow() {
		// Clearing active here keeps update from firing again until a new press.
		helpImage.markLoaded();
		active = false;
		fadeAlpha = 1.0f;
	}

	@Override
	public final void onDispose() {
		helpImage.markUnloaded();
	}

}
