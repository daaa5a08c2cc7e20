/*
 * Runs a mode picker that shows one of three level panels at a time. The arrow buttons cycle
 * levelIndex with wrap-around and slide the new panel in from the side. The start and home buttons
 * begin a green fade, and when it ends the pending code goes to sceneListener. onValue turns
 * button codes into state changes, update integrates the slide and its springy settling around x =
 * 103 and pulses the start button, and render draws everything and advances the overlay. onShow
 * reloads mute flags, panel locks and label text from SoundManager and GameSettings.
 */
package com.zentelio.birdjump.scene;

import javax.microedition.khronos.opengles.GL10;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.font.Alignment;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.font.FontTexture;
import com.alvovel.mobile.font.TextLayout;
import com.alvovel.mobile.mesh.ShapeType;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.OnValueListener;
import com.zentelio.birdjump.physics.Scene;
import com.zentelio.birdjump.physics.ToggleButton;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.GameSettings;

public final class ModeSelectScreen extends Scene implements OnValueListener {

	/**
	 * Only levelPanels[levelIndex] is moved and drawn. Panel i takes the 274 by 276 strip at y =
	 * 276 * i of mode_resource.png.
	 */
	private Button[] levelPanels = new Button[3];
	private Button prevButton, nextButton, playButton, startButton;
	private ToggleButton soundButton, musicButton;
	/**
	 * slideAcceleration's sign gives the direction of the pull. update integrates slideVelocity
	 * and slideX from it. bounceFactor grows fourfold per bounce to shrink each rebound.
	 */
	private float slideAcceleration = 10000.0f;
	private float slideVelocity = 0.0f;
	private float slideX;
	private int bounceFactor = 1;

	private TextureRegion leftIcon, rightIcon, lockIcon, topBanner,
			bottomBanner;
	private TextLayout levelLabel;
	/**
	 * pulseScale swings between about 0.9 and 1.1 by pulseStep per update, and render copies it
	 * onto startButton's scale.
	 */
	private float pulseScale = 1.0f;
	private float pulseStep = 0.01f;

	/**
	 * The code forwarded when the exit fade ends. Only the 4/5 case and canExit set leaving, and
	 * onValue ignores input afterwards, so the forwarded value is always 4 or 5.
	 */
	private int pendingAction = -1;
	private boolean leaving = false;
	/**
	 * onShow sets this to 1, so each showing begins by fading the overlay away.
	 */
	private float fadeAlpha = 0.0f;

	/**
	 * Always 0 to 2, because onValue wraps it in both directions. It selects the panel, the label
	 * text and the start button's enabled state.
	 */
	private int levelIndex;

	private Texture backgroundImage = AnimationCache.getInstance().getTextureByName(
			"mode_background.png");

	public ModeSelectScreen() {
		Texture resource = AnimationCache.getInstance().getTextureByName(
				"mode_resource.png");

		for (int i = 0; i < 3; i++) {
			TextureRegion panel = new TextureRegion(resource, 0, 276 * i, 274,
					276);
			levelPanels[i] = new Button(103, 214, 274, 276);
			levelPanels[i].setImages(panel, panel);
		}

		TextureRegion leftBtnReg = new TextureRegion(resource, 274, 406, 106,
				105);
		TextureRegion leftBtnPressedReg = new TextureRegion(resource, 380, 406,
				106, 105);
		prevButton = new Button(0, 300, 106, 105);
		prevButton.setImages(leftBtnReg, leftBtnPressedReg);
		prevButton.setListener(this);
		prevButton.actionCode = 0;
		this.addListener(0, prevButton);

		// negative width mirrors the left arrow
		TextureRegion rightBtnReg = new TextureRegion(resource, 380, 406, -106,
				105);
		TextureRegion rightBtnPressedReg = new TextureRegion(resource, 486,
				406, -106, 105);
		nextButton = new Button(374, 300, 106, 105);
		nextButton.setImages(rightBtnReg, rightBtnPressedReg);
		nextButton.setListener(this);
		nextButton.actionCode = 1;
		this.addListener(0, nextButton);

		TextureRegion homeReg = new TextureRegion(resource, 274, 306, 109, 100);
		TextureRegion homePressedReg = new TextureRegion(resource, 383, 306,
				109, 100);
		// Code 4 starts the same exit as startButton's code 5 and as canExit.
		playButton = new Button(-10, -10, 109, 100);
		playButton.setImages(homeReg, homePressedReg);
		playButton.setListener(this);
		playButton.actionCode = 4;
		playButton.pressedScale = 1.2f;
		playButton.setOffset(109 / 2, 100 / 2);
		this.addListener(0, playButton);

		TextureRegion startNorm = new TextureRegion(resource, 274, 0, 174, 78);
		TextureRegion startPressed = new TextureRegion(resource, 274, 78, 174,
				78);
		TextureRegion startDisabled = new TextureRegion(resource, 274, 156,
				174, 78);
		startButton = new Button(153, 520, 174, 78);
		startButton.setImagesWithDisabled(startNorm, startPressed,
				startDisabled);

		startButton.setListener(this);
		startButton.actionCode = 5;
		startButton.setOffset(174 / 2, 78 / 2);
		startButton.pressedScale = 1.2f;
		this.addListener(0, startButton);

		TextureRegion soundButtonNorm = new TextureRegion(resource, 448, 47,
				43, 43);
		TextureRegion soundButtonDisabled = new TextureRegion(resource, 448, 90,
				43, 43);
		// Codes 100001 and 100002 reach onValue's mute cases. onShow reloads both toggles from
		// SoundManager.
		soundButton = new ToggleButton(380, 35, 43, 43);
		soundButton.setListener(this);
		soundButton.actionCode = 100001;
		soundButton.setImagesWithDisabled(soundButtonNorm, null,
				soundButtonDisabled);
		soundButton.dim();
		soundButton.pressedScale = 1.2f;
		this.addListener(0, soundButton);

		TextureRegion musicButtonNorm = new TextureRegion(resource, 448, 133,
				43, 43);
		TextureRegion musicDisabled = new TextureRegion(resource, 448, 176, 43,
				43);
		musicButton = new ToggleButton(430, 35, 43, 43);
		musicButton.setListener(this);
		musicButton.actionCode = 100002;
		musicButton.setImagesWithDisabled(musicButtonNorm, null, musicDisabled);
		musicButton.dim();
		musicButton.pressedScale = 1.2f;
		this.addListener(0, musicButton);

		leftIcon = new TextureRegion(resource, 433, 234, -159, 72);
		rightIcon = new TextureRegion(resource, 448, 0, 47, 47);

		lockIcon = new TextureRegion(resource, 433, 234, 67, 70);

		Texture topBottomResource = AnimationCache.getInstance().getTextureByName(
				"mode_top_bottom.png");
		topBanner = new TextureRegion(topBottomResource, 0, 0, 480, 217);
		// Drawn at y = 620, the 180-high bottom banner ends at y = 800.
		bottomBanner = new TextureRegion(topBottomResource, 0, 217, 480, 180);

		bounceFactor = 1;

		levelIndex = 0;

		FontTexture ftex = FontManager.getInstance().getFont(24, true,
				"font/comicbd.ttf");
		// Text is the panel number, a dash and the saved level plus one. For example, index 0 with
		// getHomingLevel() returning 4 gives "1-5".
		levelLabel = new TextLayout("1-2", ftex);
		levelLabel.setAlignment(Alignment.CENTER);
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onValue(int value) {
		// While the exit fade runs, every button is ignored, so pendingAction and levelIndex stay
		// fixed.
		if (leaving) {
			return;
		}
		SoundManager.getInstance().playEffect(9);
		pendingAction = value;
		switch (value) {
		case 0:
			// The outgoing panel is parked at x = -140 before levelIndex changes; from then on
			// only the new panel is drawn.
			levelPanels[levelIndex].setPosition(-140, 214);
			levelIndex--;
			if (levelIndex < 0) {
				levelIndex = 2;
			}
			// Only indexes 0 and 1 set the label. Index 2 keeps its old text, which render never
			// draws.
			if (levelIndex == 0) {
				levelLabel.setText((levelIndex + 1) + "-"
						+ (GameSettings.getHomingLevel() + 1));
			} else {
				if (levelIndex == 1) {
					levelLabel.setText((levelIndex + 1) + "-"
							+ (GameSettings.getAdventureLevel() + 1));
				}
			}

			// startButton's enabled flag follows the new panel's flag.
			if (!levelPanels[levelIndex].isEnabled()) {
				startButton.setEnabled(false);
			} else {
				startButton.setEnabled(true);
			}

			// The panel enters from x = -140 and is pulled right. With bounceFactor reset to 1,
			// the first rebound in update launches at sqrt(4000000 / 4) = 1000.
			slideX = -140;
			bounceFactor = 1;
			slideAcceleration = 10000;
			break;
		case 1:
			levelPanels[levelIndex].setPosition(-140, 214);
			levelIndex++;
			if (levelIndex > 2) {
				levelIndex = 0;
			}
			if (levelIndex == 0) {
				levelLabel.setText((levelIndex + 1) + "-"
						+ (GameSettings.getHomingLevel() + 1));
			} else {
				if (levelIndex == 1) {
					levelLabel.setText((levelIndex + 1) + "-"
							+ (GameSettings.getAdventureLevel() + 1));
				}
			}

			if (!levelPanels[levelIndex].isEnabled()) {
				startButton.setEnabled(false);
			} else {
				startButton.setEnabled(true);
			}

			// The mirror of case 0: the panel starts at x = 486, beyond the right edge, and is
			// pulled left.
			slideX = 486;
			bounceFactor = 1;
			slideAcceleration = -10000;
			break;
		case 100001:
			if (SoundManager.getInstance().isSoundMute()) {
				SoundManager.getInstance().setSoundMute(false);
			} else {
				SoundManager.getInstance().setSoundMute(true);
			}
			break;
		case 100002:
			if (SoundManager.getInstance().isMusicMute()) {
				SoundManager.getInstance().setMusicMute(false);
			} else {
				SoundManager.getInstance().setMusicMute(true);
			}
			break;
		case 5:
		case 4:
			leaving = true;
			fadeAlpha = 0.0f;
			break;
		}
	}

	@Override
	public final void update(long dt) {
		// Velocity is advanced before position, and both are scaled by dt / 1000.
		float dts = dt * 1.0f / 1000;
		slideVelocity += slideAcceleration * dts;
		slideX += slideVelocity * dts;

		// the panel bounces around x = 103, each bounce weaker than the last
		if (slideAcceleration > 0 && slideX > 103) {
			// Each crossing of 103 snaps the panel onto it, reverses the pull and relaunches at
			// sqrt(4000000 / bounceFactor) with integer division. Factors 4, 16, 64 and 256 give
			// speeds 1000, 500, 250 and 125, which overshoot by v²/20000, that is 50, 12.5, 3.125
			// and about 0.8 pixels.
			bounceFactor *= 4;
			// Past the cap, every later rebound uses speed 125.
			if (bounceFactor > 256) {
				bounceFactor = 256;
			}

			slideAcceleration = -10000;
			slideX = 103;
			slideVelocity = (float) Math.sqrt(4000000 / bounceFactor);
		} else if (slideAcceleration < 0 && slideX <= 103) {
			bounceFactor *= 4;
			if (bounceFactor > 256) {
				bounceFactor = 256;
			}

			slideAcceleration = 10000;
			slideX = 103;
			slideVelocity = -(float) Math.sqrt(4000000 / bounceFactor);
		}

		// The position is pushed every update, so render draws the panel at slideX.
		levelPanels[levelIndex].setPosition(slideX, 214);

		// Fires on every update until onShow clears leaving.
		if (leaving && fadeAlpha == 1.0f) {
			sceneListener.onValue(pendingAction);
		}

		// At 0.01 per update, it takes about ten updates to go from 1.0 past 1.1, and then the
		// step reverses.
		pulseScale += pulseStep;
		if (pulseStep > 0.0f && pulseScale > 1.1f) {
			pulseStep = -0.01f;
		} else if (pulseStep < 0.0f && pulseScale < 0.9f) {
			pulseStep = 0.01f;
		}
	}

	@Override
	public final void render(SpriteBatch batch) {
		batch.resetTransform();
		batch.disableBlending();
		batch.draw(backgroundImage, 0, 0);

		// The flush sends the opaque background before setMode changes how the rest of the batch
		// is drawn.
		batch.flush();
		batch.setMode(1);

		batch.draw(topBanner, 0, 0);
		batch.draw(bottomBanner, 0, 620);

		// A locked panel and its label are drawn at half brightness. The colour is reset to white
		// only in this branch, just before the lock icon.
		if (!levelPanels[levelIndex].isEnabled()) {
			batch.setColor(.5f, .5f, .5f, 1.0f);
		}
		levelPanels[levelIndex].draw(batch);

		if (levelIndex != 2) {
			// The label and lock icon are offset from slideX, so they travel with the panel.
			levelLabel.draw(batch, slideX + 107, 440);
		}
		if (!levelPanels[levelIndex].isEnabled()) {
			batch.setColor(1, 1, 1, 1);
			batch.draw(lockIcon, slideX + 103.5f, 300);
		}

		prevButton.draw(batch);
		nextButton.draw(batch);
		playButton.draw(batch);
		batch.draw(leftIcon, 330, 20);
		batch.draw(rightIcon, 333, 20);
		soundButton.draw(batch);
		musicButton.draw(batch);
		startButton.scaleX = startButton.scaleY = pulseScale;
		startButton.draw(batch);
		batch.end();

		// green overlay fading in when leaving, out otherwise
		DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);
		DoodleGlobals.view.gl.glBlendFunc(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (leaving) {
			// As in the help screens, the clamp makes fadeAlpha exactly 1.0f, which update's exit
			// test needs.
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
		// Each showing restarts the slide from x = -280 with a rightward pull and a fresh bounce
		// count.
		slideX = -280;
		slideAcceleration = 10000.0f;
		bounceFactor = 1;
		leaving = false;
		fadeAlpha = 1.0f;
		soundButton.setToggled(SoundManager.getInstance().isSoundMute());
		musicButton.setToggled(SoundManager.getInstance().isMusicMute());
		levelPanels[levelIndex].setPosition(slideX, 214);
		// Panels 1 and 2 are enabled exactly when isAdventureMode() and isHigherMode() return
		// false. Panel 0 is left unchanged here.
		levelPanels[1].setEnabled(!GameSettings.isAdventureMode());
		levelPanels[2].setEnabled(!GameSettings.isHigherMode());

		if (levelIndex == 0) {
			levelLabel.setText((levelIndex + 1) + "-"
					+ (GameSettings.getHomingLevel() + 1));
		} else {
			if (levelIndex == 1) {
				levelLabel.setText((levelIndex + 1) + "-"
						+ (GameSettings.getAdventureLevel() + 1));
			}
		}
	}

	@Override
	public final void onDispose() {
	}

	@Override
	public final boolean canExit() {
		// Acts only when no overlay is showing, treating the exit request like the home button
		// (code 4). It returns true in every case, including during fades.
		if (fadeAlpha == 0.0f) {
			pendingAction = 4;
			leaving = true;
			fadeAlpha = 0.0f;
		}
		return true;
	}

	public final int getLevelIndex() {
		return levelIndex;
	}

}
