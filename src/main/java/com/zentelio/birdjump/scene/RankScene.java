/*
 * Shows the high-score list: twenty ranked score lines scroll over a framed panel, with a close
 * button, a reset button and a full-screen overlay that fades on entry and exit. onValue resets
 * the scores and rewrites every label for code -1, and starts the exit for any other code. update
 * scrolls the list and hands the stored code to sceneListener once render has made the overlay
 * opaque. onShow rewinds the list and reloads the labels from GameSettings. GameCenterOverlay's
 * overlay is shown when the entry fade ends and hidden while leaving.
 */
package com.zentelio.birdjump.scene;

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
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.GameCenterOverlay;
import com.zentelio.birdjump.ui.TextLabel;

import javax.microedition.khronos.opengles.GL10;

public final class RankScene extends Scene implements OnValueListener {
	private Button resetButton;
	private com.zentelio.birdjump.physics.ScrollTrack rankList;
	private TextureRegion headerImage;
	private TextureRegion dividerImage;
	private TextureRegion scrollBar;
	private TextureRegion titleText;
	private Button closeButton;
	private Texture background;
	/**
	 * Overlay alpha: 1 covers the screen and 0 clears it. render steps it by 0.1 per frame and
	 * clamps it to exactly 0 or 1.
	 */
	private float fade = 1.0F;
	private boolean leaving = false;
	private TextureRegion listHeader;
	private TextLayout columnHeader;
	private TextureRegion panel;
	private int selectedAction = -1;

	public RankScene() {
		this.background = AnimationCache.getInstance().getTextureByName("mode_background.png");
		Texture resource = AnimationCache.getInstance().getTextureByName("achievement_resources.png");
		resource.markUnloaded();
		TextureRegion normal = new TextureRegion(resource, 0, 901, 109, 100);
		TextureRegion down = new TextureRegion(resource, 109, 901, 109, 100);
		this.closeButton = new Button(-10.0F, -10.0F, 109.0F, 100.0F);
		this.closeButton.setImages(normal, down);
		this.closeButton.setListener(this);
		this.closeButton.actionCode = 4;
		this.closeButton.pressedScale = 1.2F;
		this.closeButton.setOffset(54.0F, 50.0F);
		addListener(0, this.closeButton);
		// onValue and onShow read row i back as items[i - 1] cast to TextLabel. So the items added
		// below must be TextLabels, added in row order.
		this.rankList = new com.zentelio.birdjump.physics.ScrollTrack(this, 30, 30.0F);
		this.rankList.setViewport(210.0F, 400.0F);
		int 	 i;

		// Rows 1..20 show score indices 0..19. One-digit numbers get an extra space so "  9."
		// lines up with " 10.". The same format is rebuilt in onValue and onShow, so keep all
		// three in step.
		for (i = 1; i < 21; i++) {
			if (i < 10) {
				this.rankList.addItem(new com.zentelio.birdjump.ui.TextLabel("  " + i + ". " + com.zentelio.birdjump.ui.GameSettings.getScoreText(i - 1)));
			} else {
				this.rankList.addItem(new com.zentelio.birdjump.ui.TextLabel(" " + i + ". " + com.zentelio.birdjump.ui.GameSettings.getScoreText(i - 1)));
			}
		}
		addListener(0, this.rankList);
		this.headerImage = new TextureRegion(resource, 0, 0, 480, 143);
		this.listHeader = new TextureRegion(resource, 0, 143, 480, 113);
		this.panel = new TextureRegion(resource, 0, 256, 438, 580);
		this.titleText = new TextureRegion(resource, 253, 860, 129, 36);
		this.dividerImage = new TextureRegion(resource, 0, 836, 438, 24);
		this.scrollBar = new TextureRegion(resource, 480, 0, 17, 224);
		this.rankList.setIndicator(this.scrollBar);
		FontTexture font = FontManager.getInstance().getFont(28, true, "font/RAIDERZ.TTF");
		this.columnHeader = new TextLayout("No    DATE         SCORE", font);
		this.columnHeader.setWrapWidth(360.0F);
		this.columnHeader.setAlignment(Alignment.LEFT);
		Texture rd = AnimationCache.getInstance().getTextureByName("reset.png");
		// The 170 x 45 image fills a 136 x 36 button, 0.8 of its size, and the offset 68, 18 is
		// half the button's size.
		down = new TextureRegion(rd, 0, 0, 170, 45);
		rd.markUnloaded();
		this.resetButton = new Button(172.0F, 640.0F, 136.0F, 36.0F);
		this.resetButton.pressedScale = 1.2F;
		this.resetButton.setOffset(68.0F, 18.0F);
		this.resetButton.setImages(down, (TextureRegion) null);
		// onValue treats -1 as the reset request; the close button's 4 is the only other code and
		// starts the exit.
		this.resetButton.actionCode = -1;
		this.resetButton.setListener(this);
		addListener(0, this.resetButton);
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onValue(int actionCode) {
		// Once leaving, both reset and close taps are ignored.
		if (!this.leaving) {
			SoundManager.getInstance().playEffect(9);
			if (actionCode == -1) {
				// The labels are rewritten immediately, so a reset shows without leaving the
				// scene. Each label reads its text again through getScoreText.
				com.zentelio.birdjump.ui.GameSettings.resetScores();
				int 	 i;
				for (i = 1; i < 21; i++) {
					if (i < 10) {
						((TextLabel) this.rankList.items[i - 1]).setText("  " + i + ". " + com.zentelio.birdjump.ui.GameSettings.getScoreText(i - 1));
					} else {
						((TextLabel) this.rankList.items[i - 1]).setText(" " + i + ". " + com.zentelio.birdjump.ui.GameSettings.getScoreText(i - 1));
					}
				}
			} else {
				// The stored code is handed on in update once fade reaches exactly 1.
				this.selectedAction = actionCode;
				this.leaving = true;
				this.fade = 0.0F;
			}
		}
	}

	@Override
	public final void update(long delta) {
		this.rankList.updatePhysics(delta);
		if (this.leaving && this.fade == 1.0F) {
			this.sceneListener.onValue(this.selectedAction);
		}
	}

	@Override
	public final void render(SpriteBatch sb) {
		sb.begin();
		sb.resetTransform();
		sb.disableBlending();
		sb.draw(this.background, 0.0F, 0.0F);
		sb.flush();
		sb.setMode(1);
		this.columnHeader.draw(sb, 70.0F, 165.0F);
		sb.draw(this.listHeader, 0.0F, 0.0F);
		// The 438 x 580 panel image is drawn into a 438 x 540 box, which squashes it vertically.
		sb.draw(this.panel, 21.0F, 90.0F, 438.0F, 540.0F);
		sb.draw(this.headerImage, 0.0F, 657.0F);
		sb.draw(this.titleText, 175.0F, 94.0F);
		sb.draw(this.dividerImage, 21.0F, 193.0F);
		this.closeButton.draw(sb);
		this.rankList.draw(sb);
		this.resetButton.draw(sb);
		sb.end();
		GL10 gl = DoodleGlobals.view.gl10;
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float height = 800.0F;
		// hideOverlay is called on every frame while leaving, not just the first one.
		if (this.leaving) {
			GameCenterOverlay.getInstance().hideOverlay();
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
			// The clamp happens on a single frame, after which the fade > 0 test fails, so
			// showOverlay runs once per entry fade.
			if (this.fade < 0.0F) {
				this.fade = 0.0F;
				GameCenterOverlay.getInstance().showOverlay();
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
		this.fade = 1.0F;
		this.leaving = false;
		// Rewinds the list and reloads all twenty labels, so the rows match the current
		// GameSettings scores each time the scene is shown.
		this.rankList.reset();
		int 	 i;
		for (i = 1; i < 21; i++) {
			if (i < 10) {
				((TextLabel) this.rankList.items[i - 1]).setText("  " + i + ". " + com.zentelio.birdjump.ui.GameSettings.getScoreText(i - 1));
			} else {
				((TextLabel) this.rankList.items[i - 1]).setText(" " + i + ". " + com.zentelio.birdjump.ui.GameSettings.getScoreText(i - 1));
			}
		}
	}

	@Override
	public final void onDispose() {
		AnimationCache.getInstance().getTextureByName("reset.png").markUnloaded();
		AnimationCache.getInstance().getTextureByName("achievement_resources.png").markUnloaded();
	}

	@Override
	public final boolean canExit() {
		// Same exit as the close button: when fade is 0 it starts leaving with code 4; otherwise
		// it only returns true.
		if (this.fade == 0.0F) {
			selectedAction = 4;
			leaving = true;
			fade = 0.0F;
		}
		return true;
	}
}
