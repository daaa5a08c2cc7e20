/*
 * Draws each frame of the jumping game from LevelManager state and runs the game-over animation.
 * render first paints screen-fixed layers: the background, randomly spawned stars, parallax clouds
 * and side trees. It then switches to worldMatrix, whose entry 13 follows cameraY, and draws every
 * entity list with vertical culling, putting the player, current balloon and current bird on top,
 * and finally the ground image. loadScene swaps texture sets when GameSettings selects another
 * scene, and onResume resets clouds and ground for a new game. restart fixes sceneTop and primes
 * the angles that render animates in mode 2 while the view scrolls toward the result screen.
 */
package com.zentelio.birdjump.scene;

import com.alvovel.mobile.TaskQueue;
import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureFilter;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.font.GlyphMap;
import com.alvovel.mobile.math.Matrix4;
import com.alvovel.mobile.util.FastList;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.entity.Balloon;
import com.zentelio.birdjump.entity.BouncePlatform;
import com.zentelio.birdjump.entity.BrokenPlatform;
import com.zentelio.birdjump.entity.Bat;
import com.zentelio.birdjump.entity.Bee;
import com.zentelio.birdjump.entity.Bird;
import com.zentelio.birdjump.entity.Cloud;
import com.zentelio.birdjump.entity.Coin;
import com.zentelio.birdjump.entity.Enemy;
import com.zentelio.birdjump.entity.Orc;
import com.zentelio.birdjump.entity.Flyer;
import com.zentelio.birdjump.entity.Ghost;
import com.zentelio.birdjump.entity.BackgroundCloud;
import com.zentelio.birdjump.entity.MovingPlatform;
import com.zentelio.birdjump.entity.MovingPlatform2;
import com.zentelio.birdjump.entity.Particle;
import com.zentelio.birdjump.entity.ParticleEmitter;
import com.zentelio.birdjump.entity.Platform;
import com.zentelio.birdjump.entity.SlidingPlatform;
import com.zentelio.birdjump.entity.Spring;
import com.zentelio.birdjump.entity.Worm;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.ScoreLabel;
import com.zentelio.birdjump.ui.GameCenterOverlay;
import com.zentelio.birdjump.ui.GameSettings;
import com.zentelio.birdjump.ui.ObjectPools;

/**
 * 游戏渲染器
 */
public final class GameRenderer {
	private boolean bounceDone;				// 是否回弹完成
	private boolean overDone;				// 是否掉落完成
	private boolean stickDropped;			// 拐杖是否落下

	private float cloudSpeed = 0.1f;
	private int cloudGap = 425;

	private GameScene gameScreen;			// 游戏屏幕
	private LevelManager gameState;			// 游戏状态

	private SpriteBatch batch;
	private Texture backgroundTexture;		// 背景纹理
	private Texture bottomTexture;			// 底部背景纹理
	private Texture topTexture;				// 顶部背景纹理
	private Texture treeLeftTexture;		// 左边树纹理
	private Texture treeRightTexture;		// 右边树纹理

	private Texture cloudAtlas;				// 云纹理
	/**
	 * loadScene fills entries 0 and 1 of this array and of cloudHeights.
	 */
	private TextureRegion[] cloudRegions = new TextureRegion[3];	// 云图像
	private float[] cloudHeights = new float[3];					// 云高度
	/**
	 * Index of the previous cloud image. It is -1 before any cloud exists, so the first pick is
	 * never switched.
	 */
	private int lastCloudRegion = -1;

	/**
	 * Background clouds currently spawned. They are taken from ObjectPools and returned there when
	 * render culls them or onResume clears them.
	 */
	private FastList cloudList = new FastList(10);		// 云列表

	private ParticleEmitter starEffect;			// 星星效果
	/**
	 * Counts up by 16 per game-over frame to time the bounce, and is zeroed every frame while the
	 * game runs.
	 */
	private long frameTimer = 0L;				// 帧定时器
	private float tiltAngle = 0;				// 倾斜角度
	private float swingAngle = 0;				// 旋转角度

	/**
	 * Per-frame angle steps for the two sticks: restart sets them to -10 and 10, and render adds
	 * -0.5 and +0.5 to them each frame.
	 */
	private float dropVelocity;					// 掉落速度
	private float bounceVelocity;				// 弹跳速度

	/**
	 * Spawn cursor for clouds. render keeps adding clouds until it passes 800 + yOffset, and
	 * onResume sets it back to 0.
	 */
	private float cloudX;
	/**
	 * Gains 30 per frame; each time it tops 200, a burst of stars spawns and 200 is taken off.
	 */
	private long cloudTimer = 0;

	private int sceneIndex = 0;					// 场景索引
	private float zoom = 1.0f;

	/**
	 * Only entry 13 is written: -(cameraY - 400) in play, or -(sceneOffset - 400) during the
	 * game-over scroll. For example, cameraY 1400 gives -1000, matching viewBottom 1000 to viewTop
	 * 1800.
	 */
	final Matrix4 worldMatrix;					// 场景矩阵
	private float groundLimit;					// 游戏结束时下方地面界限
	/**
	 * Scroll position during game over; it starts at cameraY and moves 43 per frame until clamped
	 * to sceneTop.
	 */
	private float sceneOffset;					// 场景偏移量
	private float sceneTop;						// 场景顶部高度
	private float viewBottom;					// 场景底部高度
	private float viewTop;						// 场景顶部高度

	private TextureRegion gameOverTitle;		// 游戏结束标题图像
	private TextureRegion gameOverText;			// 游戏结束文字图像
	private TextureRegion gameOverSubtitle;		// 游戏结束副标题图像

	private ScoreLabel scoreLabelA;			// 分数标签A
	private ScoreLabel scoreLabelB;			// 分数标签B

	private Button retryButton;					// 重试按钮
	private Button menuButton;					// 主菜单按钮
	private TextureRegion stickSprite;			// 拐杖图像

	public GameRenderer(LevelManager gs, GameScene gameScreen) {
		gameState = gs;
		this.gameScreen = gameScreen;

		worldMatrix = new Matrix4();		// 创建世界矩阵

		// Setting -1 first makes loadScene see a change, so it loads a texture set whatever scene
		// is selected.
		sceneIndex = -1;
		loadScene();

		// 游戏结束
		Texture gameOverTexture = AnimationCache.getInstance().getTextureByName("gameover.png");
		gameOverTexture.markUnloaded();

		gameOverTitle = new TextureRegion(gameOverTexture, 0, 29, 254, 102);
		gameOverText = new TextureRegion(gameOverTexture, 0, 0, 255, 29);
		gameOverSubtitle = new TextureRegion(gameOverTexture, 0, 131, 165, 29);

		// 重试按钮
		Texture buttonTexture = AnimationCache.getInstance().getTextureByName("game_over_button.png");
		buttonTexture.markUnloaded();

		TextureRegion region1 = new TextureRegion(buttonTexture, 0, 0, 160, 140);

		retryButton = new Button(0, 120, 160, 140);
		retryButton.setImages(region1, null);
		// Presses go to gameScreen, which tells the two buttons apart by the actionCode set on
		// each.
		retryButton.setListener(gameScreen);
		// Both buttons start dim and disabled; restart enables them and onPause turns
		// them off.
		retryButton.dim();
		retryButton.actionCode = 10003;

		gameScreen.addListener(0, retryButton);

		// 主菜单按钮
		region1 = new TextureRegion(buttonTexture, 0, 140, 102, 87);

		menuButton = new Button(0, 120, 102, 87);
		menuButton.setImages(region1, null);
		menuButton.setListener(gameScreen);
		menuButton.dim();
		menuButton.actionCode = 4;

		gameScreen.addListener(0, menuButton);

		// 拐杖
		stickSprite = new TextureRegion(AnimationCache.getInstance().getTextureByName("stick.png"), 0, 0, 39, 125);

		retryButton.setEnabled(false);
		menuButton.setEnabled(false);

		/* 星星效果 */
		starEffect = new ParticleEmitter();
		starEffect.gravity = 0.05f;
		starEffect.setTexture(AnimationCache.getInstance().getTextureByName("star.png"));
	}

	/**
	 * 绘制第一层
	 */
	private void drawLayerOne() {
		// 渲染乌鸦
		FastList birdList = gameState.birdList;
		// FastList is walked by index from head through next until it returns -1.
		for (int index = birdList.head; index != -1; index = birdList.next(index)) {
			Bird bird = (Bird) birdList.get(index);
			// currentBird is skipped here because render draws it last, on top. Birds fully
			// outside viewBottom..viewTop plus 140 of margin are skipped, and these bounds are set
			// in render.
			if (bird == gameState.currentBird || bird.position.y - 140 >= viewTop || bird.position.y + 140 <= viewBottom) {
				continue;
			}
			bird.draw(batch);
		}
	}

	/**
	 * 绘制第二层
	 */
	private void drawLayerTwo() {
		// 渲染气球
		FastList balloonList = gameState.balloonList;
		for (int index = balloonList.head; index != -1; index = balloonList.next(index)) {
			Balloon balloon = (Balloon) balloonList.get(index);
			// currentBalloon is skipped here because render draws it after the layers.
			if (balloon == gameState.currentBalloon || balloon.position.y - 100 >= viewTop
					|| balloon.position.y + 100 <= viewBottom) {
				continue;
			}

			balloon.draw(batch);
		}
	}

	/**
	 * 绘制第三层
	 */
	private void drawLayerThree() {
		// 渲染金币
		FastList lobList = gameState.coinList;
		for (int index = lobList.head; index != -1; index = lobList.next(index)) {
			Coin lob = (Coin) lobList.get(index);
			// Coins use a 50-unit margin in the same culling test as the other lists.
			if (lob.position.y - 50 >= viewTop || lob.position.y + 50 <= viewBottom) {
				continue;
			}

			lob.draw(batch);
		}
	}

	/**
	 * 加载场景
	 */
	public void loadScene() {
		// 检查变更场景
		int sceneSelect = GameSettings.getSceneSelect();
		if (sceneIndex == sceneSelect) {
			return; // 该场景已加载，不需要加载
		}

		// backgroundTexture is null only before the first load, so the previous set is released
		// only when one exists.
		if (backgroundTexture != null) {
			backgroundTexture.markUnloaded();
			bottomTexture.markUnloaded();
			topTexture.markUnloaded();
			treeLeftTexture.markUnloaded();
			treeRightTexture.markUnloaded();
			cloudAtlas.markUnloaded();
		}

		Animation scene = Animation.loadAnimation(2130837516);
		scene.texture.markUnloaded();

		sceneIndex = sceneSelect;
		switch (sceneSelect) {
		default:
			break;
		case 0: // SCENE_A
			backgroundTexture = AnimationCache.getInstance().getTextureByName("scene_a/background.png");
			topTexture = AnimationCache.getInstance().getTextureByName("scene_a/background_top.png");
			bottomTexture = AnimationCache.getInstance().getTextureByName("scene_a/background_bottom.png");

			treeLeftTexture = AnimationCache.getInstance().getTextureByName("scene_a/background_tree_left.png");
			treeRightTexture = AnimationCache.getInstance().getTextureByName("scene_a/background_tree_right.png");

			scene.texture = AnimationCache.getInstance().getTextureById(2130837593);

			cloudAtlas = AnimationCache.getInstance().getTextureByName("scene_a/cloud_atlas.png");

			cloudRegions[0] = new TextureRegion(cloudAtlas, 0, 0, 480, 190);
			cloudRegions[1] = new TextureRegion(cloudAtlas, 0, 0 + 190, 480, 133);

			cloudHeights[0] = 190;
			cloudHeights[1] = 133;

			break;
		case 1: // SCENE_B
			backgroundTexture = AnimationCache.getInstance().getTextureByName("scene_b/background.png");
			topTexture = AnimationCache.getInstance().getTextureByName("scene_b/background_top.png");
			bottomTexture = AnimationCache.getInstance().getTextureByName("scene_b/background_bottom.png");

			treeLeftTexture = AnimationCache.getInstance().getTextureByName("scene_b/background_tree_left.png");
			treeRightTexture = AnimationCache.getInstance().getTextureByName("scene_b/background_tree_right.png");

			scene.texture = AnimationCache.getInstance().getTextureById(2130837594);

			cloudAtlas = AnimationCache.getInstance().getTextureByName("scene_b/cloud_atlas.png");

			cloudRegions[0] = new TextureRegion(cloudAtlas, 0, 0, 480, 190);
			cloudRegions[1] = new TextureRegion(cloudAtlas, 0, 0 + 190, 480, 133);

			cloudHeights[0] = 190;
			cloudHeights[1] = 133;

			break;
		case 2: // SCENE_C
			backgroundTexture = AnimationCache.getInstance().getTextureByName("scene_c/background.jpg");
			topTexture = AnimationCache.getInstance().getTextureByName("scene_c/background_top.png");
			bottomTexture = AnimationCache.getInstance().getTextureByName("scene_c/background_bottom.png");

			treeLeftTexture = AnimationCache.getInstance().getTextureByName("scene_c/background_tree_left.png");
			treeRightTexture = AnimationCache.getInstance().getTextureByName("scene_c/background_tree_right.png");

			scene.texture = AnimationCache.getInstance().getTextureById(2130837595);

			cloudAtlas = AnimationCache.getInstance().getTextureByName("scene_b/cloud_atlas.png");

			cloudRegions[0] = new TextureRegion(cloudAtlas, 0, 0, 480, 190);
			cloudRegions[1] = new TextureRegion(cloudAtlas, 0, 0 + 190, 480, 133);

			cloudHeights[0] = 190;
			cloudHeights[1] = 133;
			break;
		case 3: // SCENE_D
			backgroundTexture = AnimationCache.getInstance().getTextureByName("scene_d/background.jpg");
			topTexture = AnimationCache.getInstance().getTextureByName("scene_d/background_top.png");
			bottomTexture = AnimationCache.getInstance().getTextureByName("scene_d/background_bottom.png");

			treeLeftTexture = AnimationCache.getInstance().getTextureByName("scene_d/background_tree_left.png");
			treeRightTexture = AnimationCache.getInstance().getTextureByName("scene_d/background_tree_right.png");

			scene.texture = AnimationCache.getInstance().getTextureById(2130837596);

			cloudAtlas = AnimationCache.getInstance().getTextureByName("scene_d/cloud_atlas.png");

			cloudRegions[0] = new TextureRegion(cloudAtlas, 0, 0, 480, 190);
			cloudRegions[1] = new TextureRegion(cloudAtlas, 0, 0 + 190, 480, 133);

			cloudHeights[0] = 190;
			cloudHeights[1] = 133;
			break;

		}

		scene.texture.markLoaded();
		backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Cleanup is requested after the old set has been marked unloaded and the new one chosen.
		TaskQueue.requestCleanup();
	}

	/**
	 * 更新并绘制游戏画面
	 */
	public void render(SpriteBatch batch) {
		// 更新世界矩阵
		this.batch = batch;
		if (!gameState.gameOver) {
			// 游戏进行中，场景跟随摄像机坐标更新
			worldMatrix.values[13] = -(gameState.cameraY - 400);

			// Clearing these on every play frame makes the bounce timing start fresh at the next
			// game over.
			bounceDone = false;
			frameTimer = 0;
		}
		// 更新游戏结束状态
		else if (gameState.mode == 2) {
			// Example: cameraY -1000 while running gives sceneTop 200, so sceneOffset climbs from
			// -1000 and passes 200 on the 28th frame, where it is clamped.
			sceneOffset += 43.0f; // 滚动场景

			frameTimer += 16;

			// If restart set sceneTop below cameraY, distance is positive on the first frame and
			// the view snaps straight to sceneTop.
			float distance = sceneOffset - sceneTop;
			if (distance > 0) {
				// 场景在顶部
				sceneOffset = sceneTop; // 限制为最大值

				// 处理弹出动画
				if (!bounceDone) {
					// The frame that first reaches the top restarts the timer, so the later checks
					// count 16 per frame from that point.
					frameTimer = 0;
					bounceDone = true;
				} else {
					// frameTimer is exactly 48 on the third frame after reaching the top. From 80
					// on, bounceVelocity grows by 0.5 per frame from restart's 10, lifting
					// tiltAngle from -180: it reaches exactly 30 after 15 steps and passes it on
					// the 16th.
					if (frameTimer == 48) {
						tiltAngle = -180;
					} else if (frameTimer > 64) {
						bounceVelocity += 0.5f;
						tiltAngle += bounceVelocity;
					}
				}

				// Past 30 the angle is held at 30, and overDone starts the second stick's swing;
				// overDone stays true until restart clears it.
				if (tiltAngle > 30) {
					// 比最大角度大，它已经完成弹跳
					tiltAngle = 30;
					overDone = true;
				}

				// 弹跳完成
				if (overDone) {
					// With dropVelocity starting at -10, swingAngle falls by 10.5, 11 and so on
					// from 90, passing -30 on the 10th frame, where it is held.
					dropVelocity -= 0.5f;
					swingAngle += dropVelocity;

					if (swingAngle < -30) {
						// 摆动动画结束
						swingAngle = -30;

						// stickDropped makes the score clamp and the overlay call happen once per
						// game over; restart clears it.
						if (!stickDropped) {
							stickDropped = true;

							GameSettings.clampScore(0);
							GameCenterOverlay.getInstance().showBanner();
						}
					}
				}
			}
			worldMatrix.values[13] = -(sceneOffset - 400);
		}

		// The first gameScreen layer gets the same vertical scroll, so it moves with the world.
		gameScreen.layers[0].setVerticalOffset(-worldMatrix.values[13]);

		// 首先绘制后台图层
		batch.resetTransform();
		this.batch.disableBlending();

		this.batch.begin();
		this.batch.draw(backgroundTexture, 0, 0, 480, 800);
		this.batch.end();

		this.batch.enableBlending();

		// At 30 per frame the timer tops 200 about every seventh frame, and each time up to three
		// stars spawn at random screen positions.
		cloudTimer += 30;

		if (cloudTimer > 200) {
			cloudTimer -= 200;

			for (int i = 0; i < 3; i++) {
				float starX = MathUtils.randomFloat() * 480;
				float starY = MathUtils.randomFloat() * 800;
				// 这两个随机数不使用，只推进随机序列
				MathUtils.randomFloat();
				MathUtils.randomFloat();

				// 从粒子池中取出一个星星
				ParticleEmitter emitter = starEffect;
				Particle star;
				// A star is spawned only while count is below the emitter array length. A Particle
				// object is created only the first time its slot is used.
				if (emitter.count >= emitter.particles.length) {
					star = null;
				} else {
					int slot = emitter.count;
					emitter.count = slot + 1;
					if (emitter.particles[slot] == null) {
						emitter.particles[slot] = new Particle(emitter);
					}
					star = emitter.particles[slot];
				}
				if (star != null) {
					star.spawn(starX, starY);
				}
			}
		}

		starEffect.updateParticles();
		starEffect.render(this.batch);

		this.batch.setColor(1, 1, 1, 1);

		// Clouds follow 0.3 of the world scroll, so they move slower than the entities.
		float yOffset = worldMatrix.values[13] * 0.3f;
		while (cloudX < 800 + yOffset) {
			int randValue = MathUtils.randomInclusive(1);
			// A pick equal to the last one is switched by (r + 1) % 2, so 1 becomes 0 and 0
			// becomes 1, and two clouds in a row use different images.
			if (randValue == lastCloudRegion) {
				randValue = ++randValue % 2;
			}

			lastCloudRegion = randValue;

			// region是TextureRegion对象；
			BackgroundCloud item = ObjectPools.obtainBackgroundCloud(cloudX + 800);
			item.region = cloudRegions[randValue];
			item.height = cloudHeights[randValue];
			item.width = 480;

			cloudList.add(item);

			// The next cloud goes at least its own height plus 200 further on; for example, height
			// 133 and a random 0.5 move cloudX by 433.
			cloudX += item.height + 200 + (200 * MathUtils.randomFloat());
		}

		// 渲染云
		this.batch.begin();
		FastList list = cloudList;
		// previousIndex trails index so that removeAt can unlink the node. After a removal
		// previousIndex stays put, and index takes the value removeAt returns.
		for (int index = list.head, previousIndex = -1; index != -1;) {
			BackgroundCloud item = (BackgroundCloud) list.get(index);
			// Clouds whose y has fallen below yOffset go back to the pool.
			if (item.position.y < yOffset) {
				index = list.removeAt(previousIndex, index);
				ObjectPools.release(item);
				continue;
			}

			// A cloud is drawn only when part of it lies in the 800-high window above yOffset; for
			// example, y 500 with yOffset 0 draws at 300.
			if (item.position.y - item.height - 800 < yOffset && item.position.y > yOffset) {
				float drawY = 800 - (item.position.y - yOffset);

				this.batch.draw(item.region, item.position.x, drawY, item.width, item.height);
			}

			previousIndex = index;
			index = list.next(index);
		}
		this.batch.end();

		this.batch.begin();
		// Both trees are stretched to the full 800 height and pinned to the left and right edges
		// using their own image widths.
		this.batch.draw(treeLeftTexture, 0, 0, treeLeftTexture.getImageWidth(), 800);
		this.batch.draw(treeRightTexture, 480 - treeRightTexture.getImageWidth(), 0,
				treeRightTexture.getImageWidth(), 800);
		this.batch.end();

		// 设置世界矩阵
		batch.setTransform(worldMatrix);

		// 渲染粒子
		gameState.particles.draw(batch);
		batch.setColor(1, 1, 1, 1);

		// The view spans 400 above and below cameraY, and drawLayerOne to Three read these bounds
		// later in the frame. Each list skips an entity when y minus its margin is at or above
		// viewTop, or y plus the margin is at or below viewBottom. With viewTop 1800 and margin
		// 40, y 1840 is skipped and 1839 is drawn.
		viewBottom = gameState.cameraY - 400;
		viewTop = gameState.cameraY + 400;

		batch.begin();

		// 平台
		FastList batList = gameState.batList;
		for (int index = batList.head; index != -1; index = batList.next(index)) {
			Bat trampoline = (Bat) batList.get(index);

			if (trampoline.position.y - 40 >= viewTop || trampoline.position.y + 40 <= viewBottom) {
				continue;
			}

			trampoline.draw(batch);
		}

		// 绘制金币
		FastList movingPlatformList = gameState.movingPlatformList;
		for (int index = movingPlatformList.head; index != -1; index = movingPlatformList.next(index)) {
			MovingPlatform coin = (MovingPlatform) movingPlatformList.get(index);
			if (coin.position.y + 15 <= viewBottom || coin.position.y - 15 >= viewTop) {
				continue;
			}
			coin.draw(batch);
		}

		// 绘制金币（行）
		FastList bouncePlatformList = gameState.bouncePlatformList;
		for (int index = bouncePlatformList.head; index != -1; index = bouncePlatformList.next(index)) {
			BouncePlatform coinRow = (BouncePlatform) bouncePlatformList.get(index);
			if (coinRow.position.y - 15 >= viewTop || coinRow.position.y + 15 <= viewBottom) {
				continue;
			}
			coinRow.draw(batch);
		}

		FastList slidingPlatformList = gameState.slidingPlatformList;
		for (int index = slidingPlatformList.head; index != -1; index = slidingPlatformList.next(index)) {
			SlidingPlatform dart = (SlidingPlatform) slidingPlatformList.get(index);

			if (dart.position.y - 30 >= viewTop || dart.position.y + 30 <= viewBottom) {
				continue;
			}

			dart.draw(batch);
		}

		// 绘制Spiker
		FastList movingPlatform2List = gameState.movingPlatform2List;
		for (int index = movingPlatform2List.head; index != -1; index = movingPlatform2List.next(index)) {
			MovingPlatform2 spiker = (MovingPlatform2) movingPlatform2List.get(index);

			if (spiker.position.y - 15 >= viewTop || spiker.position.y + 15 <= viewBottom)
				continue;

			spiker.draw(batch);
		}

		// 绘制锯
		FastList brokenPlatformList = gameState.brokenPlatformList;
		for (int index = brokenPlatformList.head; index != -1; index = brokenPlatformList.next(index)) {
			BrokenPlatform saw = (BrokenPlatform) brokenPlatformList.get(index);

			if (saw.position.y - 15 >= viewTop || saw.position.y + 15 <= viewBottom)
				continue;

			saw.draw(batch);
		}

		// 绘制敌人
		FastList enemyList = gameState.enemyList;
		for (int index = enemyList.head; index != -1; index = enemyList.next(index)) {
			Enemy enemy = (Enemy) enemyList.get(index);

			if (enemy.position.y - 60 >= viewTop || enemy.position.y + 60 <= viewBottom)
				continue;

			enemy.draw(batch);
		}

		// 绘制支柱
		FastList cloudList = gameState.cloudList;
		for (int index = cloudList.head; index != -1; index = cloudList.next(index)) {
			Cloud pillar = (Cloud) cloudList.get(index);

			if (pillar.position.y - 20 >= viewTop || pillar.position.y + 20 <= viewBottom)
				continue;

			pillar.draw(batch);
		}

		FastList ghostList = gameState.ghostList;
		for (int index = ghostList.head; index != -1; index = ghostList.next(index)) {
			Ghost cloud = (Ghost) ghostList.get(index);

			if (cloud.position.y - 100 >= viewTop || cloud.position.y + 100 <= viewBottom) {
				continue;
			}

			cloud.draw(batch);
		}

		FastList flyerList = gameState.flyerList;
		for (int index = flyerList.head; index != -1; index = flyerList.next(index)) {
			Flyer flyer = (Flyer) flyerList.get(index);

			if (flyer.position.y - 100 >= viewTop || flyer.position.y + 100 <= viewBottom) {
				continue;
			}

			flyer.draw(batch);
		}

		FastList platformList = gameState.platformList;
		for (int index = platformList.head; index != -1; index = platformList.next(index)) {
			Platform bumper = (Platform) platformList.get(index);

			if (bumper.position.y - 40 >= viewTop || bumper.position.y + 40 <= viewBottom) {
				continue;
			}

			bumper.draw(batch);
		}

		// 部件
		FastList orcList = gameState.orcList;
		for (int index = orcList.head; index != -1; index = orcList.next(index)) {
			Orc spring = (Orc) orcList.get(index);

			if (spring.position.y - 200 >= viewTop || spring.position.y + 200 <= viewBottom) {
				continue;
			}

			spring.draw(batch);
		}

		// 绘制兵器
		FastList beeList = gameState.beeList;
		for (int index = beeList.head; index != -1; index = beeList.next(index)) {
			Bee hazard = (Bee) beeList.get(index);

			if (hazard.position.y - 50 >= viewTop || hazard.position.y + 50 <= viewBottom) {
				continue;
			}

			hazard.draw(batch);
		}

		FastList wormList = gameState.wormList;
		// The worm and spring lists are drawn without culling.
		for (int index = wormList.head; index != -1; index = wormList.next(index)) {
			Worm ring = (Worm) wormList.get(index);
			ring.draw(batch);
		}

		// 绘制炮
		FastList springList = gameState.springList;
		for (int index = springList.head; index != -1; index = springList.next(index)) {
			Spring cannon = (Spring) springList.get(index);
			cannon.draw(batch);
		}

		// The result screen is drawn only in mode 2, at offsets from sceneTop, so it lies inside
		// the window the scroll ends on.
		if (gameState.gameOver && gameState.mode == 2) {
			// 绘制结束UI
			this.batch.draw(gameOverTitle, 113, sceneTop - 220);
			this.batch.draw(gameOverSubtitle, 128, sceneTop - 80);
			this.batch.draw(gameOverText, 40, sceneTop - 30);

			// 拐杖
			this.batch.draw(stickSprite, 394, sceneTop + 128 + 12, 17, 111, 39, 125, 0.8f, 0.8f, swingAngle);
			this.batch.draw(stickSprite, 61 + 9, sceneTop + 127 + 8, 17, 111, 39, 125, 1, 1, tiltAngle);

			menuButton.rotation = swingAngle;
			menuButton.draw(this.batch);

			retryButton.rotation = tiltAngle;
			retryButton.draw(this.batch);

			// 分数
			scoreLabelA.drawAt(this.batch, 219 + 68 + 8, sceneTop - 83);
			scoreLabelB.drawAt(this.batch, 219 + 68 + 8, sceneTop - 33);
		}

		if (gameState.finishLine != null) {
			gameState.finishLine.draw(batch);
		}

		batch.end();

		batch.begin();

		// A standing player is drawn before the birds, balloons and coins so they cover it;
		// otherwise it is drawn over them.
		if (gameState.player.isStanding()) {
			gameState.player.draw(batch);

			// The layers go balloons, then coins, then birds, so birds cover the other two.
			drawLayerTwo();
			drawLayerThree();
			drawLayerOne();
		} else {
			drawLayerTwo();
			drawLayerThree();
			drawLayerOne();

			// 绘制玩家
			gameState.player.draw(batch);
		}

		// 当前气球画在其他对象之上
		if (gameState.currentBalloon != null)
			gameState.currentBalloon.draw(batch);

		// 当前敌人画在最上层
		if (gameState.currentBird != null)
			gameState.currentBird.draw(batch);

		batch.end();

		batch.resetTransform();
		batch.begin();
		batch.end();

		// 底部
		if (800 - worldMatrix.values[13] > groundLimit) {
			// 800 - values[13] equals sceneOffset or cameraY plus 400, the view's top edge in
			// world y, so the ground is drawn only while that edge is above groundLimit. For
			// example, offset 1000 gives 1400.
			batch.setTransform(worldMatrix);
			batch.begin();
			this.batch.draw(bottomTexture, 0, groundLimit);
			batch.end();
			batch.resetTransform();
		}
	}

	/**
	 * 禁用游戏结束按钮
	 */
	public void onPause() {
		// Keeps the result buttons from taking input until restart enables them again.
		retryButton.setEnabled(false);
		menuButton.setEnabled(false);
	}

	/**
	 * 重置游戏渲染器
	 */
	public void onResume() {
		// The ground image ends at y 800 for a new game; restart moves it.
		groundLimit = 800 - bottomTexture.getImageHeight();
		cloudTimer = 0;
		cloudX = 0;

		// Every cloud goes back to ObjectPools; previousIndex stays -1 because each pass removes
		// the current head.
		FastList list = cloudList;
		for (int index = list.head, previousIndex = -1; index != -1;) {
			BackgroundCloud item = (BackgroundCloud) list.get(index);
			index = list.removeAt(previousIndex, index);
			ObjectPools.release(item);
		}

		// 创建计分器
		if (gameState.mode == 2) {
			// Score labels are built once and reused. Only mode 2 creates them, and restart
			// uses them only in mode 2.
			if (scoreLabelA == null) {
				GlyphMap digits = GlyphMap.load();
				scoreLabelA = new ScoreLabel(20, digits);
				scoreLabelA.setValue(1234567890L);
			}

			if (scoreLabelB == null) {
				GlyphMap digits = GlyphMap.load();
				scoreLabelB = new ScoreLabel(20, digits);
				scoreLabelB.setValue(1234567890L);
			}
		}
	}

	/**
	 * 设置游戏已结束状态
	 */
	public void restart() {
		// While the level is running, the result view goes 1200 above the camera but never above y
		// 400; otherwise it goes at the camera. For example, cameraY -1000 gives 200 and cameraY 0
		// gives 400.
		if (gameState.running) {
			sceneTop = gameState.cameraY + 1200;
			if (sceneTop > 400)
				sceneTop = 400;
		} else// 否则到当前位置的屏幕
			sceneTop = gameState.cameraY;

		// The scroll starts from the camera, so render moves from the play view to sceneTop.
		sceneOffset = gameState.cameraY;

		tiltAngle = -180;
		bounceVelocity = 10.0f;

		swingAngle = 90.0f;
		dropVelocity = -10.0f;

		// Buttons are placed from sceneTop so that their bounds line up with the art render draws
		// at sceneTop offsets.
		retryButton.setPosition(20, sceneTop);
		retryButton.setTransform(-180, 65, 251);
		retryButton.setBounds(90, sceneTop + 40, 150, 150);
		retryButton.setEnabled(true);

		menuButton.setPosition(360, sceneTop + 80);
		menuButton.setTransform(0, 51, 171);
		menuButton.setBounds(300, sceneTop + 70, 106, 140);
		menuButton.setEnabled(true);

		// Clearing overDone holds back the swing until the tilt bounce finishes again.
		overDone = false;

		// As in onResume, the ground image ends at the view's top edge, here sceneTop + 400.
		groundLimit = sceneTop + 400 - bottomTexture.getImageHeight();

		// 更新结束画面的分数
		if (gameState.mode == 2) {
			// recordBestHeight gets this game's height, and its return value is shown as the best;
			// onResume built both labels in mode 2.
			scoreLabelA.setValue(gameState.height);
			scoreLabelB.setValue(GameSettings.recordBestHeight(gameState.height));
		}

		stickDropped = false;
	}
}
