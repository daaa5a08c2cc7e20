/*
 * Shows the achievements page: background, title, banner and panel art, one button, and a
 * scrolling list that AchievementManager fills and refreshes. Leaving uses a fade: onValue or
 * canExit records the target state and sets fadeAlpha to 0. render then raises it by 0.1 per frame
 * under a green full-screen overlay, and update passes nextState to sceneListener once it reaches
 * 1. onShow resets fadeAlpha to 1 with fading off, so each time the screen appears render fades
 * the cover back out and then shows GameCenterOverlay.
 */
package com.zentelio.birdjump.scene;

import android.opengl.GLES10;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.mesh.ShapeType;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.OnValueListener;
import com.zentelio.birdjump.physics.Scene;
import com.zentelio.birdjump.physics.ScrollTrack;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.AchievementManager;
import com.zentelio.birdjump.ui.GameCenterOverlay;

/**
 * 成就屏幕
 */
public final class AchievementScreen extends Scene implements OnValueListener {
	/**
	 * Positioned at 50,120. It is stepped in update, drawn in render and reset in onShow, and it
	 * gets input through addListener.
	 */
	private ScrollTrack achievementList;	// 成就列表
	private Texture background;				// 背景
	private Button achievementButton;		// 成就按钮

	private TextureRegion titleSprite;		// 标题图像
	private TextureRegion panelSprite;		// 面板图像
	private TextureRegion bannerSprite;		// 横幅图像
	private TextureRegion buttonSprite;		// 按钮图像
	private TextureRegion scrollBarSprite;	// 滚动条图像

	/**
	 * Alpha of the full-screen overlay, from 0 to 1. It rises while leaving the screen and falls
	 * after onShow.
	 */
	private float fadeAlpha = 1.0f;			// 淡入淡出透明度
	private boolean fading = false;			// 是否淡入淡出

	/**
	 * State code handed to sceneListener when a fade finishes; it is -1 until onValue or canExit
	 * sets it.
	 */
	private int nextState = -1;				// 下一个状态

	public AchievementScreen() {
		background = AnimationCache.getInstance().getTextureByName("mode_background.png");

		// 加载成就纹理
		Texture achievementTexture = AnimationCache.getInstance().getTextureByName("achievement_resources.png");
		achievementTexture.markUnloaded();

		TextureRegion achievementImage = new TextureRegion(achievementTexture, 0, 901, 109, 100);
		// The pressed image sits directly to the right of the normal one in the atlas, 109 pixels
		// further along x.
		TextureRegion pressedImage = new TextureRegion(achievementTexture, 0 + 109, 901, 109, 100);

		/* 成就按钮 */
		achievementButton = new Button(-10, -10, 109, 100);
		achievementButton.setImages(achievementImage, pressedImage);
		achievementButton.setListener(this);
		// canExit queues the same code 4 when it starts a fade on its own.
		achievementButton.actionCode = 4;
		addListener(0, achievementButton);

		// 加载成就列表
		achievementList = new ScrollTrack(this, 50, 120);
		achievementList.setViewport(155, 494);
		AchievementManager.getInstance().init(achievementList);

		// 加载关闭按钮纹理
		Texture closeTexture = AnimationCache.getInstance().getTextureByName("achievement_x.png");
		closeTexture.markUnloaded();

		addListener(0, achievementList);

		titleSprite = new TextureRegion(achievementTexture, 0, 0, 480, 143);

		bannerSprite = new TextureRegion(achievementTexture, 0, 143, 480, 113);

		panelSprite = new TextureRegion(achievementTexture, 0, 256, 438, 580);

		buttonSprite = new TextureRegion(achievementTexture, 0, 860, 253, 41);

		scrollBarSprite = new TextureRegion(achievementTexture, 480, 0, 17, 224);

		achievementList.setIndicator(scrollBarSprite);
	}

	@Override
	public void onHide() {
	}

	@Override
	public void update(long delta) {
		// The list advances every frame, even while a fade is running.
		achievementList.updatePhysics(delta);

		// fadeAlpha is clamped to exactly 1 in render, so this equality holds once the fade-in
		// ends. The listener is then called on every update until onShow clears fading.
		if (fading && fadeAlpha == 1) {
			// 渐变完毕
			sceneListener.onValue(nextState);
		}
	}

	@Override
	public void render(SpriteBatch spriteBatch) {
		spriteBatch.resetTransform();
		// The background is drawn with blending off, and blending is switched on before the
		// layered sprites.
		spriteBatch.disableBlending();
		spriteBatch.begin();

		spriteBatch.draw(background, 0, 0);

		spriteBatch.enableBlending();

		spriteBatch.draw(bannerSprite, 0, 0);
		spriteBatch.draw(titleSprite, 0, 657);

		spriteBatch.draw(buttonSprite, 113, 94);
		achievementButton.draw(spriteBatch);

		achievementList.draw(spriteBatch);

		// The panel is drawn after the list, so its art lies over the list contents.
		spriteBatch.draw(panelSprite, 21, 90);
		spriteBatch.setBlendSource(770);

		spriteBatch.end();

		// The overlay below is drawn outside the sprite batch, so standard alpha blending is
		// switched on here by hand and off again at the end of render.
		DoodleGlobals.view.gl.glEnable(GLES10.GL_BLEND);
		DoodleGlobals.view.gl.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		// While leaving, the cover thickens by 0.1 per frame, so from 0 it fills the screen in
		// about ten frames; GameCenterOverlay is hidden on each of those frames.
		if (fading) {
			GameCenterOverlay.getInstance().hideOverlay();

			// 淡入淡出时，屏幕渐渐消失
			fadeAlpha += 0.1f;
			if (fadeAlpha > 1)
				fadeAlpha = 1;

			sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
			sceneListener.getShapeRenderer().setColor(0.694117647f, 0.850980392f, 0.215686275f, fadeAlpha);
			sceneListener.getShapeRenderer().filledRect(800);
			sceneListener.getShapeRenderer().end();
		} else if (fadeAlpha > 0) {
			// 渐变结束
			fadeAlpha -= 0.1f;
			// Once the reveal goes below 0 it is pinned at 0 and the overlay is shown, so neither
			// branch runs again until the next fade starts.
			if (fadeAlpha < 0) {
				fadeAlpha = 0;

				GameCenterOverlay.getInstance().showOverlay();
			}

			sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
			sceneListener.getShapeRenderer().setColor(0.694117647f, 0.850980392f, 0.215686275f, fadeAlpha);
			sceneListener.getShapeRenderer().filledRect(800);
			sceneListener.getShapeRenderer().end();
		}

		DoodleGlobals.view.gl.glDisable(GLES10.GL_BLEND);
	}

	@Override
	public void onShow() {
		// Starting at 1 with fading off makes render take the reveal branch and thin the cover
		// away over about ten frames.
		fadeAlpha = 1;
		fading = false;

		achievementList.reset();

		// 刷新成就
		AchievementManager.getInstance().refreshDescriptions();
	}

	@Override
	public void onDispose() {
		Texture texture = AnimationCache.getInstance().getTextureByName("achievement_resources.png");
		texture.markUnloaded();

		texture = AnimationCache.getInstance().getTextureByName("achievement_x.png");
		texture.markUnloaded();
	}

	@Override
	public void onValue(int id) {
		SoundManager.getInstance().playEffect(9);

		nextState = id;
		fading = true;
		// Starting from 0 makes render ramp the cover up from transparent; update forwards id once
		// it reaches 1.
		fadeAlpha = 0;
	}

	@Override
	public boolean canExit() {
		// 如果不在淡入的状态中，开始淡出
		if (fadeAlpha == 0) {
			nextState = 4;
			fading = true;
			fadeAlpha = 0;
		}

		return true;
	}

}
