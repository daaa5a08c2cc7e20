/*
 * Runs mode selection: a single card slides in and springs around x = 113, sound and music toggles
 * mirror SoundManager, and a LevelWheel holds the chosen scene. In onValue, codes 10 and 11
 * restart the card's slide from the left or right, 102 and 103 flip the mute flags, and 4 starts
 * the exit; canExit can start the same exit. update runs the card's motion. Once render has made
 * the overlay opaque, update stores the wheel's selection in GameSettings and hands code 4 to
 * sceneListener.
 */
package com.zentelio.birdjump.scene;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.mesh.ShapeType;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.OnValueListener;
import com.zentelio.birdjump.physics.Scene;
import com.zentelio.birdjump.physics.ToggleButton;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.GameSettings;
import com.zentelio.birdjump.ui.LevelWheel;

import javax.microedition.khronos.opengles.GL10;

public final class ModeSelectScene extends Scene implements OnValueListener {
	/**
	 * There is only one card, so the prev and next paths in onValue both clamp cardIndex back to
	 * 0.
	 */
	private Button[] cards = new Button[1];
	private Button prevButton;
	private Button nextButton;
	private Button playButton;
	/**
	 * Card x in pixels. update integrates slideAcceleration (px/s²) into slideVelocity (px/s) and
	 * then into this value.
	 */
	private float slideX;
	private float slideVelocity;
	private float slideAcceleration = 10000.0F;
	/**
	 * Divisor for the rebound speed. It is multiplied by 4 on each pass through x = 113 and capped
	 * at 256.
	 */
	private int bounceCount = 1;
	private float iconScale = 1.0F;
	private float iconScaleStep = 0.01F;
	private int selectedAction = -1;
	private boolean leaving = false;
	/**
	 * Overlay alpha, stepped by 0.1 per frame in render and clamped to exactly 0 or 1 for the
	 * equality tests in update and canExit.
	 */
	private float fade = 0.0F;
	private TextureRegion hudLabel;
	private TextureRegion hudIcon;
	private Texture background;
	private LevelWheel sceneWheel;
	private TextureRegion labelLeft;
	private TextureRegion labelRight;
	private TextureRegion birdIcon;
	private int cardIndex;
	private ToggleButton soundButton;
	private ToggleButton musicButton;
	private TextureRegion topBanner;

	public ModeSelectScene() {
		this.background = AnimationCache.getInstance().getTextureByName("mode_background.png");
		Texture resource = AnimationCache.getInstance().getTextureByName("bird_select_one.png");
		resource.markUnloaded();
		TextureRegion down = new TextureRegion(resource, 0, 0, 253, 320);
		// The card gets images but no listener, and it is never passed to addListener, so it is
		// only drawn; touches go to the buttons registered below.
		this.cards[0] = new Button(113.0F, 210.0F, 253.0F, 320.0F);
		this.cards[0].setImages(down, down);
		resource = AnimationCache.getInstance().getTextureByName("mode_resource.png");
		down = new TextureRegion(resource, 274, 406, 106, 105);
		TextureRegion up = new TextureRegion(resource, 380, 406, 106, 105);
		this.prevButton = new Button(0.0F, 300.0F, 106.0F, 105.0F);
		this.prevButton.setImages(down, up);
		this.prevButton.setListener(this);
		this.prevButton.actionCode = 10;
		addListener(0, this.prevButton);
		// x 380 with width -106 spans columns 274 to 380, the prev button's down image measured
		// from its other edge. Likewise, 486 with -106 reuses the prev button's up image.
		down = new TextureRegion(resource, 380, 406, -106, 105);
		up = new TextureRegion(resource, 486, 406, -106, 105);
		this.nextButton = new Button(374.0F, 300.0F, 106.0F, 105.0F);
		this.nextButton.setImages(down, up);
		this.nextButton.setListener(this);
		this.nextButton.actionCode = 11;
		addListener(0, this.nextButton);
		down = new TextureRegion(resource, 274, 306, 109, 100);
		up = new TextureRegion(resource, 383, 306, 109, 100);
		this.playButton = new Button(-10.0F, -10.0F, 109.0F, 100.0F);
		this.playButton.setImages(down, up);
		this.playButton.setListener(this);
		this.playButton.actionCode = 4;
		this.playButton.setOffset(54.0F, 50.0F);
		this.playButton.pressedScale = 1.2F;
		addListener(0, this.playButton);
		down = new TextureRegion(resource, 448, 47, 43, 43);
		up = new TextureRegion(resource, 448, 90, 43, 43);
		this.soundButton = new ToggleButton(380.0F, 35.0F, 43.0F, 43.0F);
		this.soundButton.setListener(this);
		this.soundButton.actionCode = 102;
		this.soundButton.setImagesWithDisabled(down, null, up);
		this.soundButton.dim();
		this.soundButton.pressedScale = 1.2F;
		addListener(0, this.soundButton);
		down = new TextureRegion(resource, 448, 133, 43, 43);
		up = new TextureRegion(resource, 448, 176, 43, 43);
		this.musicButton = new ToggleButton(430.0F, 35.0F, 43.0F, 43.0F);
		this.musicButton.setListener(this);
		this.musicButton.actionCode = 103;
		this.musicButton.setImagesWithDisabled(down, null, up);
		this.musicButton.dim();
		this.musicButton.pressedScale = 1.2F;
		addListener(0, this.musicButton);
		this.hudLabel = new TextureRegion(resource, 433, 234, -159, 72);
		this.hudIcon = new TextureRegion(resource, 448, 0, 47, 47);
		this.sceneWheel = new LevelWheel();
		addListener(0, this.sceneWheel);
		resource = AnimationCache.getInstance().getTextureByName("scene_role.png");
		resource.markUnloaded();
		this.labelLeft = new TextureRegion(resource, 0, 0, 112, 32);
		this.labelRight = new TextureRegion(resource, 112, 0, 89, 32);
		this.birdIcon = new TextureRegion(resource, 274, 439, 67, 70);
		resource = AnimationCache.getInstance().getTextureByName("mode_top_bottom.png");
		this.topBanner = new TextureRegion(resource, 0, 0, 480, 217);
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onValue(int actionCode) {
		if (!this.leaving) {
			SoundManager.getInstance().playEffect(9);
			// The code is stored for every tap, but it is handed on only after case 4 or canExit,
			// and both leave it at 4.
			this.selectedAction = actionCode;
			switch (actionCode) {
				case 4: {
					this.leaving = true;
					this.fade = 0.0F;
					break;
				}
				case 102: {
					if (SoundManager.getInstance().isSoundMute()) {
						SoundManager.getInstance().setSoundMute(false);
					} else {
						SoundManager.getInstance().setSoundMute(true);
					}
					break;
				}
				case 103: {
					if (SoundManager.getInstance().isMusicMute()) {
						SoundManager.getInstance().setMusicMute(false);
					} else {
						SoundManager.getInstance().setMusicMute(true);
					}
					break;
				}
				case 10: {
					this.cards[this.cardIndex].setPosition(-140.0F, 210.0F);
					if (--this.cardIndex < 0) {
						this.cardIndex = 0;
					}
					// Restarts the slide from off the left with a rightward push. Resetting
					// bounceCount to 1 makes the first rebound speed 1000 px/s again.
					this.slideX = -140.0F;
					this.bounceCount = 1;
					this.slideAcceleration = 10000.0F;
					break;
				}
				case 11: {
					this.cards[this.cardIndex].setPosition(-140.0F, 210.0F);
					if (++this.cardIndex > 0) {
						this.cardIndex = 0;
					}
					// Mirror case: the card starts at x 486 and accelerates to the left.
					this.slideX = 486.0F;
					this.bounceCount = 1;
					this.slideAcceleration = -10000.0F;
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public final void update(long delta) {
		float second = delta * 1.0F / 1000.0F;
		// slide the card towards x = 113 and bounce around it with shrinking speed
		this.slideVelocity += this.slideAcceleration * second;
		this.slideX += second * this.slideVelocity;
		// Example after a rightward approach: bounceCount goes from 1 to 4, the speed becomes
		// sqrt(4000000 / 4) = 1000 px/s onward, and -10000 px/s² turns it back after 1000²/20000 =
		// 50 px. Later rebounds give 500, 250 and 125 px/s (12.5 px, 3.1 px and under 1 px). After
		// that, the cap of 256 keeps the card in a sub-pixel wobble around 113.
		if (this.slideAcceleration > 0.0F && this.slideX > 113.0F) {
			this.bounceCount <<= 2;
			if (this.bounceCount > 256) {
				this.bounceCount = 256;
			}
			this.slideAcceleration = -10000.0F;
			this.slideX = 113.0F;
			this.slideVelocity = (float) Math.sqrt(4000000 / this.bounceCount);
		} else if (this.slideAcceleration < 0.0F && this.slideX <= 113.0F) {
			this.bounceCount <<= 2;
			if (this.bounceCount > 256) {
				this.bounceCount = 256;
			}
			this.slideAcceleration = 10000.0F;
			this.slideX = 113.0F;
			this.slideVelocity = -((float) Math.sqrt(4000000 / this.bounceCount));
		}
		// The position is rewritten every frame, so a setPosition from onValue lasts only until
		// the next update.
		this.cards[this.cardIndex].setPosition(this.slideX, 210.0F);
		if (this.leaving && this.fade == 1.0F) {
			GameSettings.setSceneSelect(this.sceneWheel.selected);
			this.sceneListener.onValue(this.selectedAction);
		}
		this.iconScale += this.iconScaleStep;
		if (this.iconScaleStep > 0.0F && this.iconScale > 1.1F) {
			this.iconScaleStep = -0.01F;
		} else if (this.iconScaleStep < 0.0F && this.iconScale < 0.9F) {
			this.iconScaleStep = 0.01F;
		}
		this.sceneWheel.update(delta);
	}

	@Override
	public final void render(SpriteBatch sb) {
		sb.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		sb.resetTransform();
		sb.disableBlending();
		sb.draw(this.background, 0.0F, 0.0F);
		sb.flush();
		sb.setMode(1);
		sb.draw(this.topBanner, 0.0F, 0.0F);
		// A disabled card is drawn at half brightness with the bird icon on top. The icon sits
		// 103.5 px right of slideX, so it moves with the card. The colour goes back to white
		// afterwards so the buttons are not tinted.
		if (!this.cards[this.cardIndex].isEnabled()) {
			sb.setColor(0.5F, 0.5F, 0.5F, 1.0F);
		}
		this.cards[this.cardIndex].draw(sb);
		if (!this.cards[this.cardIndex].isEnabled()) {
			sb.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			sb.draw(this.birdIcon, 103.5F + this.slideX, 300.0F);
		}
		sb.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		this.prevButton.draw(sb);
		this.nextButton.draw(sb);
		this.playButton.draw(sb);
		sb.draw(this.hudLabel, 330.0F, 20.0F);
		sb.draw(this.hudIcon, 333.0F, 20.0F);
		this.soundButton.draw(sb);
		this.musicButton.draw(sb);
		this.sceneWheel.draw(sb);
		sb.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		sb.draw(this.labelRight, 196.0F, 170.0F);
		sb.draw(this.labelLeft, 3.0F, 545.0F);
		sb.end();
		GL10 gl = DoodleGlobals.view.gl10;
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float height = 800.0F;
		// full-screen overlay: fades in while leaving, fades out after entering
		if (this.leaving) {
			this.fade += 0.1F;
			if (this.fade > 1.0F) {
				this.fade = 1.0F;
			}
			this.sceneListener.getShapeRenderer().setShapeType(ShapeType.FilledRectangle);
			this.sceneListener.getShapeRenderer().setColor(0.69411767F, 0.8509804F, 0.21568628F, this.fade);
			this.sceneListener.getShapeRenderer().setHeight(height);
			this.sceneListener.getShapeRenderer().fill();
		} else if (this.fade > 0.0F) {
			this.fade -= 0.1F;
			if (this.fade < 0.0F) {
				this.fade = 0.0F;
			}
			this.sceneListener.getShapeRenderer().setShapeType(ShapeType.FilledRectangle);
			this.sceneListener.getShapeRenderer().setColor(0.69411767F, 0.8509804F, 0.21568628F, this.fade);
			this.sceneListener.getShapeRenderer().setHeight(height);
			this.sceneListener.getShapeRenderer().fill();
		}
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public final void onShow() {
		this.slideX = -280.0F;
		this.slideAcceleration = 10000.0F;
		this.bounceCount = 1;
		this.leaving = false;
		this.fade = 1.0F;
		// Each toggle shows its toggled state while its channel is muted.
		this.soundButton.setToggled(SoundManager.getInstance().isSoundMute());
		this.musicButton.setToggled(SoundManager.getInstance().isMusicMute());
		// The card is placed at once, so a render before the next update draws it off-screen at
		// -280 rather than at its previous spot.
		this.cards[this.cardIndex].setPosition(this.slideX, 210.0F);
	}

	@Override
	public final void onDispose() {
		AnimationCache.getInstance().getTextureByName("bird_select_one.png").markUnloaded();
		AnimationCache.getInstance().getTextureByName("options_resource.png").markUnloaded();
		AnimationCache.getInstance().getTextureByName("scene_role.png").markUnloaded();
		AnimationCache.getInstance().getTextureByName("lighting.png").markUnloaded();
	}

	@Override
	public final boolean canExit() {
		// Acts only while fade is 0, that is, after the entry fade and before render has started
		// raising an exit fade. It then starts the same exit as the play button's code 4; it
		// returns true in every case.
		if (this.fade == 0.0F) {
			selectedAction = 4;
			leaving = true;
			fade = 0.0F;
		}
		return true;
	}
}
