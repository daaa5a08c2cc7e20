/*
 * Routes the game's lifecycle, input and drawing to one active Scene, and switches scenes by the
 * integer codes that scenes send back through onValue. create builds the shared batch and the
 * scenes, shows the menu and registers this object as the touch and key handler. After that,
 * update, render and handleTouch forward to whichever scene is current and do nothing while it is
 * null. Touches are converted from screen pixels to world coordinates with the shared camera
 * before dispatch. Sound effects are queued on the first update after create or destroy.
 */
package com.zentelio.birdjump;

import android.view.KeyEvent;

import javax.microedition.khronos.opengles.GL10;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.TaskQueue;
import com.alvovel.mobile.callback.GameCallbacks;
import com.alvovel.mobile.graphics.Camera;
import com.alvovel.mobile.graphics.OrthographicCamera;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.mesh.ShapeRenderer;
import com.alvovel.mobile.input.KeyHandler;
import com.alvovel.mobile.input.TouchHandler;
import com.alvovel.mobile.math.Vector3;
import com.alvovel.mobile.util.TouchEvent;
import com.zentelio.birdjump.input.InputListener;
import com.zentelio.birdjump.physics.Scene;
import com.zentelio.birdjump.scene.AchievementScreen;
import com.zentelio.birdjump.scene.GameScene;
import com.zentelio.birdjump.scene.HelpScreenA;
import com.zentelio.birdjump.scene.HelpScreenB;
import com.zentelio.birdjump.scene.HelpScreenC;
import com.zentelio.birdjump.scene.MenuScene;
import com.zentelio.birdjump.scene.ModeSelectScene;
import com.zentelio.birdjump.scene.ModeSelectScreen;
import com.zentelio.birdjump.scene.RankScene;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.AchievementManager;
import com.zentelio.birdjump.ui.GameCenterOverlay;
import com.zentelio.birdjump.ui.GameSettings;
import com.zentelio.birdjump.ui.Missions;
import com.zentelio.birdjump.ui.ObjectPools;

public final class GameScreenManager implements KeyHandler, TouchHandler, GameCallbacks, InputListener
{

	private MenuScene menuScreen = null;

	private GameScene gameScreen = null;

	private ModeSelectScene modeSelectScene = null;

	private ModeSelectScreen modeSelectScreen = null;

	private RankScene rankScene = null;

	private AchievementScreen achievementScreen = null;

	private HelpScreenA helpScreenA;

	private HelpScreenB helpScreenB;

	private HelpScreenC helpScreenC;

	/**
	 * Set by the first update once effects are queued; destroy clears it, so the next update
	 * queues them again.
	 */
	private boolean assetsQueued = false;

	private SpriteBatch batch;

	/**
	 * The scene that receives update, render and touches; it is null after an unknown code, which
	 * silences all three.
	 */
	private Scene currentScreen;

	private ShapeRenderer shapeRenderer;

	/**
	 * Reused for every touch; after handleTouch its x and y hold world coordinates.
	 */
	private Vector3 touchPoint = new Vector3();

	private OrthographicCamera camera = new OrthographicCamera();
	
	private static boolean ready = false;

	public GameScreenManager()
	{
		camera.position.set(240, 400, 0);
		camera.update();
	}

	@Override
	public final void create()
	{
		// Each scene is built only when missing, so a repeated create reuses the existing objects
		// and their state, while the ShapeRenderer below is made anew each time.
		if (batch == null)
		{
			batch = new SpriteBatch((byte) 0);
			batch.setProjectionMatrix(camera.combined);
		}
		if (menuScreen == null)
		{
			menuScreen = new MenuScene();
		}
		if (gameScreen == null)
		{
			gameScreen = new GameScene();
		}

		if (modeSelectScene == null)
		{
			modeSelectScene = new ModeSelectScene();
		}

		if (modeSelectScreen == null)
		{
			modeSelectScreen = new ModeSelectScreen();
		}

		if (rankScene == null)
		{
			rankScene = new RankScene();
		}

		if (achievementScreen == null)
		{
			achievementScreen = new AchievementScreen();
		}

		// The menu is shown first, and the listener must be set so that the menu's result codes
		// reach onValue.
		currentScreen = menuScreen;
		currentScreen.onShow();
		currentScreen.setSceneListener(this);
		currentScreen.setView(camera);
		DoodleGlobals.input.setTouchHandler(this);
		DoodleGlobals.input.setKeyHandler(this);

		shapeRenderer = new ShapeRenderer((byte) 0);
		shapeRenderer.setTransformMatrix(camera.combined);

		SoundManager.getInstance().playMusic("sound/aa_menu_background.ogg");
	}

	/**
	 * Receives a scene's result code. It leaves the current scene (onHide, then onDispose),
	 * requests cleanup, and picks the next scene by code, creating it lazily. Unknown codes set
	 * the current scene to null.
	 */
	@Override
	public final void onValue(int whichKey)
	{
		if (this.currentScreen != null)
		{
			this.currentScreen.onHide();
			this.currentScreen.onDispose();
			TaskQueue.requestCleanup();
		}
		switch (whichKey)
		{
		case 2:
			if (achievementScreen == null)
			{
				achievementScreen = new AchievementScreen();
			}
			this.currentScreen = achievementScreen;
			break;
		case 0:
			if (modeSelectScreen == null)
			{
				modeSelectScreen = new ModeSelectScreen();
			}
			this.currentScreen = modeSelectScreen;
			break;
		case 1:
			if (modeSelectScene == null)
			{
				modeSelectScene = new ModeSelectScene();
			}
			this.currentScreen = modeSelectScene;
			break;
		case 3:
			if (rankScene == null)
			{
				rankScene = new RankScene();
			}
			this.currentScreen = rankScene;
			break;
		case 4:
			if (menuScreen == null)
			{
				menuScreen = new MenuScene();
			}
			this.currentScreen = menuScreen;
			break;

		// On a first game, code 5 opens the first help screen. Otherwise it starts the level
		// chosen on modeSelectScreen, which must already exist here.
		case 5:
			if(GameSettings.isFirstGame()){
				if (helpScreenA == null)
				{
					helpScreenA = new HelpScreenA();
				}
				currentScreen = helpScreenA;
			}else{
			if (gameScreen == null)
			{
				gameScreen = new GameScene();
			}
			gameScreen.startLevel(modeSelectScreen.getLevelIndex(), -1);
			currentScreen = gameScreen;
			}
			break;
		// Code 2013 leaves the help sequence: it starts the chosen level and clears the first-game
		// flag, so later code-5 requests go straight to the game.
		case 2013:
			if (gameScreen == null)
			{
				gameScreen = new GameScene();
			}
			gameScreen.startLevel(modeSelectScreen.getLevelIndex(),-1);
			currentScreen = gameScreen;
			GameSettings.clearFirstGame();
			break;
		// Codes 10003 and 10008 restart the existing game scene and rely on create having built
		// gameScreen.
		case 10003:
			gameScreen.restart();
			currentScreen = gameScreen;
			break;
		case 10008:
			gameScreen.restart();
			currentScreen = gameScreen;
			break;
		case 2011:
			if(helpScreenB == null)
				helpScreenB = new HelpScreenB();
			currentScreen = helpScreenB;
			break;
		case 2012:
			if(helpScreenC == null)
				helpScreenC = new HelpScreenC();
			currentScreen = helpScreenC;
			break;
		default:
			this.currentScreen = null;
			break;
		}

		// The incoming scene gets the camera before onShow and the listener after it.
		if (currentScreen != null)
		{
			currentScreen.setView(camera);
			currentScreen.onShow();

			currentScreen.setSceneListener(this);
		}
		// The menu track is requested on every transition, including the move into the game scene.
		SoundManager.getInstance().playMusic("sound/aa_menu_background.ogg");
	}

	@Override
	public final void update(long deltaTime)
	{
		if (currentScreen != null)
		{
			currentScreen.update(deltaTime);
		}

		// Effects are queued once. Ids and file names pair by index, so both arrays must keep the
		// same length and order; id 7 is not in the list.
		if (!assetsQueued)
		{
			SoundManager.getInstance().loadEffects(
					new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
							20, 21, 22, 23, 24, 25, 26 },
					new String[] { "achievement.ogg", "angry_bird_a.ogg",
							"angry_bird_b.ogg", "angry_bird_c.ogg", "balloon.ogg", "bird_a.ogg",
							"bird_c.ogg", "bird_dead.ogg", "button_click.ogg",
							"firework_up.ogg", "firework_exp.ogg", "game_win.ogg", "mushroom.ogg",
							"spring.ogg", "larger.ogg", "rocket.ogg", "ufo.ogg",
							"platform_a.ogg", "platform_miss.ogg", "platform_down.ogg",
							"platform_break.ogg", "shield.ogg", "blackhole.ogg",
							"platform_fake.ogg", "obstacle.ogg", "angry_bird_d.ogg"

					});

			assetsQueued = true;
		}
	}

	@Override
	public final void handleKey(KeyEvent info)
	{
		// Acts only on a key release, and only when the current scene's canExit returns false;
		// finish is posted to the UI thread.
		if ((info.getAction() == KeyEvent.ACTION_UP) && (this.currentScreen != null) && !this.currentScreen.canExit())
		{
			
			DoodleGlobals.activity.runOnUiThread(new ExitRunnable(this));
		}
	}

	@Override
	public final boolean handleTouch(TouchEvent info)
	{
		Camera cam = camera;
		// Converts the pixel position to normalized device coordinates from -1 to 1, flipping y
		// because screen rows grow downward, then unprojects through the camera. On a 480 by 800
		// screen, a touch at (240, 399) gives y = 800 - 399 - 1 = 400, which is NDC (0, 0), the
		// camera centre at (240, 400); z 0 becomes -1.
		Vector3 vec = touchPoint.set(info.getX(), info.getY(), 0.0f);

		float w = DoodleGlobals.activity.screenWidth;
		float h = DoodleGlobals.activity.screenHeight;

		float x = vec.x;
		float y = (DoodleGlobals.activity.screenHeight - vec.y - 1.0f);

		vec.x = 2.0f * x / w - 1.0f;
		vec.y = 2.0f * y / h - 1.0f;
		vec.z = vec.z * 2.0f - 1.0f;

		vec.mulProject(cam.invProjectionView);

		if (currentScreen != null)
		{
			currentScreen.dispatchTouch(touchPoint.x, touchPoint.y, info.getAction(), info);
		}

		// Always reports the touch as handled, even when there is no current scene.
		return true;
	}

	@Override
	public final void start()
	{
		if (this.currentScreen != null)
		{
			this.currentScreen.onShow();
		}
	}

	@Override
	public final void pause()
	{
		// Hides the scene and saves achievement progress; start shows the same scene again on
		// resume.
		if (this.currentScreen != null)
		{
			this.currentScreen.onHide();
		}
		AchievementManager.getInstance().saveProgress();
	}

	@Override
	public final void render()
	{
		// Clears colour and depth every frame before the scene draws with the shared batch.
		DoodleGlobals.view.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if (currentScreen != null)
		{

			currentScreen.render(this.batch);
		}
	}

	@Override
	public final void destroy()
	{
		 // Releases shared game singletons and pools; the scenes and batch stay referenced, so a
		 // later create reuses them.
		 AchievementManager.release();
		 Missions.reset();
		 ObjectPools.clearPools();
		 GameCenterOverlay.release();
		 assetsQueued = false;
	}

	@Override
	public final ShapeRenderer getShapeRenderer()
	{
		return shapeRenderer;
	}
}
