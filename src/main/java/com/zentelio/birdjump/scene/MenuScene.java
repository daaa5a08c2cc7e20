/*
 * Runs the main menu: three row buttons slide in from the left and the play button grows and then
 * pulses, while a full-screen tinted overlay fades away. A tap with action code 0 to 3 reverses
 * the slide, shrinks the play button and fades the overlay back in. onValue only records the code
 * and sets the leaving flag. update moves the animations and, once render has made the overlay
 * fully opaque, passes the stored code to sceneListener. onShow must run before the first update,
 * because it creates buttonOffsets and resets every animation value.
 */
package com.zentelio.birdjump.scene;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.app.GameRenderer;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.mesh.ShapeType;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.OnValueListener;
import com.zentelio.birdjump.physics.Scene;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.GameCenterOverlay;

import javax.microedition.khronos.opengles.GL10;

public final class MenuScene extends Scene implements OnValueListener {
	private com.alvovel.mobile.graphics.Animation logoEffect;
	private com.alvovel.mobile.graphics.FrameCursor logoAnimator;
	private Button playButton;
	private Button settingsButton;
	private Button rankButton;
	private Button quitButton;
	private Button infoButton;
	/**
	 * Left x of the settings, rank and quit buttons, in that order (indices 0, 1, 2); render
	 * writes these into the buttons on every frame.
	 */
	private float[] buttonOffsets;
	private float pulseScale = 0.8F;
	private float pulseStep = 0.01F;
	private boolean resourcesLoaded = false;
	/**
	 * Set by onValue for codes 0 to 3. From then on, touches are ignored, the buttons slide out
	 * and the overlay fades in.
	 */
	private boolean leaving = false;
	/**
	 * Pixels per update added to buttonOffsets. Positive values slide the buttons in; the -20 set
	 * on leaving slides them back out with no lower limit.
	 */
	private float slideSpeed = 20.0F;
	private long elapsed = 0L;
	/**
	 * Overlay alpha, where 1 covers the screen and 0 clears it. render steps it by 0.1 per frame
	 * and clamps it to exactly 0 or 1, and the equality tests in update rely on that clamp.
	 */
	private float fade = 1.0F;
	private boolean fadeOutDone = false;
	private int selectedAction = -1;
	private Texture background;

	public MenuScene() {
		this.background = AnimationCache.getInstance().getTextureByName("menu_background.png");
		this.logoEffect = com.alvovel.mobile.graphics.Animation.loadAnimation(2130837513);
		this.logoAnimator = this.logoEffect.createCursor();
		this.logoAnimator.setAction(2131296375);
		// Every button below is cut from this one sheet, reports taps through setListener(this)
		// and is registered with addListener(0, ...). onValue tells the buttons apart only by
		// actionCode.
		Texture resource = AnimationCache.getInstance().getTextureByName("menu_button.png");
		TextureRegion down = new TextureRegion(resource, 346, 63, 155, 158);
		this.playButton = new Button(260.0F, 450.0F, 158.0F, 158.0F);
		this.playButton.setImages(down, null);
		this.playButton.setListener(this);
		this.playButton.pressedScale = 1.5F;
		this.playButton.setOffset(75.0F, 75.0F);
		this.playButton.actionCode = 0;
		addListener(0, this.playButton);
		down = new TextureRegion(resource, 247, 0, 178, 63);
		this.settingsButton = new Button(-12.0F, 600.0F, 247.0F, 63.0F);
		this.settingsButton.setImages(down, null);
		this.settingsButton.setListener(this);
		this.settingsButton.actionCode = 3;
		this.settingsButton.pressedScale = 1.2F;
		addListener(0, this.settingsButton);
		down = new TextureRegion(resource, 0, 63, 177, 63);
		this.rankButton = new Button(300.0F, 700.0F, 177.0F, 63.0F);
		this.rankButton.setImages(down, null);
		this.rankButton.setListener(this);
		this.rankButton.actionCode = 1;
		this.rankButton.pressedScale = 1.2F;
		addListener(0, this.rankButton);
		down = new TextureRegion(resource, 0, 0, 247, 63);
		this.quitButton = new Button(-12.0F, 700.0F, 247.0F, 63.0F);
		this.quitButton.setImages(down, null);
		this.quitButton.setListener(this);
		this.quitButton.actionCode = 2;
		this.quitButton.pressedScale = 1.2F;
		addListener(0, this.quitButton);
		down = new TextureRegion(resource, 177, 63, 169, 139);
		this.infoButton = new Button(276.0F, 661.0F, 169.0F, 139.0F);
		this.infoButton.setImages(down, null);
		this.infoButton.setListener(this);
		this.infoButton.setOffset(84.0F, 139.0F);
		this.infoButton.actionCode = 1000004;
		this.infoButton.pressedScale = 1.2F;
		addListener(0, this.infoButton);
		this.resourcesLoaded = false;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onValue(int actionCode) {
		// Touches during the exit animation are ignored, so the first chosen code stays in
		// selectedAction.
		if (!this.leaving) {
			SoundManager.getInstance().playEffect(9);
			switch (actionCode) {
				case 0:
				case 1:
				case 2:
				case 3: {
					// The negative speed makes update move buttonOffsets to the left. Setting fade
					// to 0 restarts the overlay from clear, so render can raise it to 1.
					this.slideSpeed = -20.0F;
					this.selectedAction = actionCode;
					this.leaving = true;
					this.fade = 0.0F;
					break;
				}
				// The info button's code opens the market and keeps the menu on screen with
				// leaving false.
				case 1000004: {
					GameCenterOverlay.getInstance().openMarket();
					break;
				}
			}
			// leaving is true here only when this call set it, because the whole block is skipped
			// once leaving is true.
			if (this.leaving) {
				GameCenterOverlay.getInstance().hideLoading();
			}
		}
	}

	@Override
	public final void update(long delta) {
		this.elapsed += delta;
		this.logoAnimator.update(com.alvovel.mobile.util.MathUtils.randomInclusive(40));
		if (this.leaving) {
			this.pulseScale -= 0.04F;
			if (this.pulseScale < 0.0F) {
				this.pulseScale = 0.0F;
			}
		} else {
			// grow quickly during the first second, then pulse between 0.9 and 1.1
			if (this.elapsed < 1000L) {
				this.pulseScale += 0.04F;
			} else {
				this.pulseScale += this.pulseStep;
			}
			// Example: pulseScale starts at 0.4 from onShow and gains 0.04 per update, so it
			// passes 1.1 after 18 updates (1.12). The step then turns to -0.01 and elapsed jumps
			// to 1100, so the fast-growth branch stops applying even if less than a second has
			// passed.
			if (this.pulseStep > 0.0F && this.pulseScale > 1.1F) {
				this.pulseStep = -0.01F;
				this.elapsed = 1100L;
			} else if (this.pulseStep < 0.0F && this.pulseScale < 0.9F) {
				this.pulseStep = 0.01F;
			}
		}
		// buttonOffsets exists only after onShow, which must run before the first update. Offsets
		// start at -300, -400 and -600 and move 20, 24 and 30 px per update. They stop at -25
		// after roughly 14, 16 and 20 updates.
		this.buttonOffsets[0] += this.slideSpeed;
		if (this.buttonOffsets[0] > -25.0F) {
			this.buttonOffsets[0] = -25.0F;
		}
		this.buttonOffsets[1] += this.slideSpeed * 1.2F;
		if (this.buttonOffsets[1] > -25.0F) {
			this.buttonOffsets[1] = -25.0F;
		}
		this.buttonOffsets[2] += this.slideSpeed * 1.5F;
		if (this.buttonOffsets[2] > -25.0F) {
			this.buttonOffsets[2] = -25.0F;
		}
		// fade reaches exactly 1.0 only through the clamp in render, so the handoff waits until
		// the overlay is fully opaque.
		if (this.leaving && this.fade == 1.0F) {
			this.sceneListener.onValue(this.selectedAction);
		}
		// Another frame is requested while the overlay is still partly visible, because only
		// render moves fade.
		if (this.fade != 0.0F) {
			GameRenderer.requestRender();
		}
	}

	@Override
	public final void render(SpriteBatch sb) {
		if (!this.resourcesLoaded) {
			this.resourcesLoaded = true;
			GameCenterOverlay.getInstance().closeGameCenter();
		}
		sb.begin();
		sb.resetTransform();
		sb.disableBlending();
		sb.draw(this.background, 0.0F, 0.0F);
		sb.flush();
		sb.setMode(1);
		this.logoEffect.draw(sb, 354.0F, 190.0F, this.logoAnimator.getFrame());
		this.playButton.scaleX = this.pulseScale;
		this.playButton.scaleY = this.pulseScale;
		this.playButton.draw(sb);
		this.rankButton.setPosition(this.buttonOffsets[1], 430.0F);
		this.rankButton.draw(sb);
		this.settingsButton.setPosition(this.buttonOffsets[0], 505.0F);
		this.settingsButton.draw(sb);
		this.quitButton.setPosition(this.buttonOffsets[2], 580.0F);
		this.quitButton.draw(sb);
		this.infoButton.draw(sb);
		sb.end();
		GL10 gl = DoodleGlobals.view.gl10;
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float height = 800.0F;
		// fade steps once per rendered frame rather than per update, so the overlay takes about
		// ten frames to go from 0 to 1, whatever the update rate.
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
				// fadeOutDone lets showLoading fire once per showing, when the fade-in finishes.
				// onShow clears it.
				if (!this.fadeOutDone) {
					this.fadeOutDone = true;
					GameCenterOverlay.getInstance().showLoading();
				}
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
		// Clearing these values restarts the entry animation on every showing. Setting fade to 1
		// starts the scene fully covered.
		this.fadeOutDone = false;
		this.buttonOffsets = new float[] { -300.0F, -400.0F, -600.0F };
		this.slideSpeed = 20.0F;
		this.pulseScale = 0.4F;
		this.leaving = false;
		this.fade = 1.0F;
		this.elapsed = 0L;
		this.logoAnimator.setAction(2131296375);
	}

	@Override
	public final void onDispose() {
	}

	@Override
	public final boolean canExit() {
		// Always returns false and starts no exit animation, unlike canExit in the two other
		// scenes.
		return false;
	}
}
