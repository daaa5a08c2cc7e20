/*
 * Runs one in-game screen as a state machine over menu, playing, pause and game-over states,
 * stepping a level model in update and drawing it through a renderer. Buttons send their action
 * codes to onValue. Some codes switch state at once; others are stored and start a colour fade,
 * and update passes the stored code to the scene listener once render has driven that fade to
 * full. changeState enables buttons, switches music and resets the counters for each state, and
 * update and render then advance those counters frame by frame. The no-argument update starts a
 * star celebration that spawns stars into a linked list and bursts each finished star into one of
 * five particle pools. Non-infinite modes also get a sliding result panel with menu, mission and
 * bonus buttons, which startLevel creates the first time they are needed.
 */
package com.zentelio.birdjump.scene;

import javax.microedition.khronos.opengles.GL10;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.TaskQueue;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.font.Alignment;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.font.FontTexture;
import com.alvovel.mobile.font.GlyphMap;
import com.alvovel.mobile.font.TextLayout;
import com.alvovel.mobile.mesh.ShapeType;
import com.alvovel.mobile.util.FastList;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.entity.Star;
import com.zentelio.birdjump.geom.Rect2;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.OnValueListener;
import com.zentelio.birdjump.physics.ParticlePool;
import com.zentelio.birdjump.physics.ScoreLabel;
import com.zentelio.birdjump.physics.Scene;
import com.zentelio.birdjump.physics.ToggleButton;
import com.zentelio.birdjump.sound.MusicPlayer;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.AchievementManager;
import com.zentelio.birdjump.ui.GameCenterOverlay;
import com.zentelio.birdjump.ui.GameSettings;
import com.zentelio.birdjump.ui.MissionPanel;
import com.zentelio.birdjump.ui.Missions;
import com.zentelio.birdjump.ui.ObjectPools;

/**
 * Acts as the listener for its own buttons and for the model, and gives the renderer a reference
 * to itself in the constructor.
 */
public final class GameScene extends Scene implements OnValueListener, Updatable
{
	/**
	 * STATE_PLAYING also covers the help screen and the new-record celebration, which render picks
	 * by flags rather than by separate states.
	 */
	private static final int STATE_MENU = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_GAMEOVER = 4;

	/**
	 * Homing and adventure modes have numbered levels, unlocks and the result panel; infinite mode
	 * skips all of these and restarts the renderer on game over.
	 */
	private static final int MODE_HOMING = 0;
	private static final int MODE_ADVENTURE = 1;
	private static final int MODE_INFINITE = 2;
	
	/**
	 * True while the new-record celebration runs: the model stops stepping, stars spawn and the
	 * continue prompt can appear. The no-argument update sets it; startLevel and action 10009
	 * clear it.
	 */
	boolean	playing = false;
	/**
	 * Holds one of the STATE_ values; set it only through changeState so that buttons, music and
	 * counters follow.
	 */
	int		state;
	/**
	 * updateBackground sets this tint, and render draws it over the top background at 0.6 alpha.
	 */
	float bgRed;
	float bgGreen;
	float bgBlue;
	
	/** Time since the last state change or star spawn. */
	long			elapsed = 0;
	
	/**
	 * Drawn three times, scaled and rotated, on the pause screen only.
	 */
	TextureRegion	stickSprite;
	
	/**
	 * touchToStart pulses under the menu and help screens; touchToContinue shows during the
	 * celebration once continueButton is enabled.
	 */
	TextLayout	touchToStart;
	TextLayout  touchToContinue;
	ScoreLabel	scoreCounter;
	/**
	 * Each button's actionCode is the value that onValue receives. startButton, birdButton,
	 * soundButton and musicButton make up the pause menu that setMenuButtonsVisible switches.
	 */
	Button		startButton;
	Button		birdButton;
	ToggleButton soundButton;
	ToggleButton musicButton;
	Button		pauseButton;
	Button		menuButton;
	Button		missionButton;
	Button		bonusButton;
	Button		helpButton;
	Button		playTouchButton;
	Button      continueButton;

	/**
	 * updateBackground swaps both textures; the bottom one is drawn only on the pause screen.
	 */
	Texture backgroundTop;

	Texture backgroundBottom;
	TextureRegion birdSprite;
	/**
	 * Backdrop for the mission list in the menu state.
	 */
	Texture missionPanel;
	TextureRegion newRecordSprite;
	TextureRegion newRecordStar;
	
	/* Data model shared with the renderer */
	LevelManager model = new LevelManager();
	
	/* Level renderer that draws the level from the data model */
	GameRenderer renderer;
	
	/** Distance score value; -1 so that the first game's height of 0 is shown. */
	int lastScore = -1;
	
	/** The current game mode. */
	int mode = MODE_INFINITE;

	/**
	 * Builds every widget from fixed atlas regions and pixel positions on a 480 by 800 layout,
	 * then enters the menu state. Field initializers run before this body, so the stars array and
	 * particle list already exist when the pools are filled below.
	 */
	public GameScene()
	{
		super(2);
		this.model.setListener(this);
		this.renderer = new GameRenderer(this.model,this);
		// -1 differs from selections 0 to 3, so the updateBackground call below loads a background
		// pair for any of them.
		this.sceneType = -1;
		this.updateBackground();

		final Texture textures = AnimationCache.getInstance().getTextureByName("pause_resource.png");
		TextureRegion imagePauseTouch = new TextureRegion(textures, 139,0,114,111);
		// Code 10002 resumes play from the pause screen through changeState(STATE_PLAYING).
		startButton = new Button(173,300,120,120);
		startButton.setListener(this);
		startButton.actionCode = 10002;
		startButton.pressedScale = 1.5f;
		startButton.setOffset(57,55);
		startButton.setImages(imagePauseTouch, null);
		this.addListener(1, startButton);

		TextureRegion imageBird = new TextureRegion(textures, 0,0,139,119);
		birdButton = new Button(-25,460,139,119);
		// The bounds given to the constructor are replaced here with a separate rectangle.
		final Rect2 bounds = birdButton.bounds;
		bounds.x = 70;
		bounds.y = 500;
		bounds.width = 140;
		bounds.height = 120;
		birdButton.setListener(this);
		birdButton.dim();
		birdButton.setTransform(30,69,252);
		// Code 4 starts the exit fade. menuButton uses the same code, and canExit uses it on game
		// over.
		birdButton.actionCode = 4;
		birdButton.setImages(imageBird, null);
		this.addListener(1, birdButton);
		this.birdSprite = new TextureRegion(textures, 139,111,113,46);

		TextureRegion imageSoundOn = new TextureRegion(textures, 0,119,75,60);
		TextureRegion imageSoundOff = new TextureRegion(textures, 75,157,75,60);
		// Toggle state is synced to the mute flags in onShow; a tap sends 10005, which flips sound
		// mute.
		soundButton = new ToggleButton(347,538,75,60);
		soundButton.setListener(this);
		soundButton.actionCode = 10005;
		soundButton.setImagesWithDisabled(imageSoundOn, null, imageSoundOff);
		soundButton.dim();
		soundButton.setTransform(-20,37,30);
		this.addListener(1, soundButton);
		
		TextureRegion imageMusicOn = new TextureRegion(textures, 150,157,75,60);
		TextureRegion imageMusicOff = new TextureRegion(textures, 0,179,75,60);
		musicButton = new ToggleButton(247,618,75,60);
		musicButton.actionCode = 10006;
		musicButton.setListener(this);
		musicButton.dim();
		musicButton.setImagesWithDisabled(imageMusicOn, null, imageMusicOff);
		musicButton.setTransform(-20,37,30);
		this.addListener(1, musicButton);

		final Texture pauseButtons = AnimationCache.getInstance().getTextureByName("pause.png");
		TextureRegion imagePause = new TextureRegion(pauseButtons, 0,0,55,56);
		// Enabled only in STATE_PLAYING outside the celebration; code 10001 pauses.
		pauseButton = new Button(420,-4,80,80);
		pauseButton.setListener(this);
		pauseButton.setImages(imagePause, null);
		pauseButton.actionCode = 10001;
		pauseButton.pressedScale = 1.5f;
		pauseButton.setOffset(55,0);
		this.addListener(1, pauseButton);
		
		final Texture textureStick = AnimationCache.getInstance().getTextureByName("stick.png");
		this.stickSprite = new TextureRegion(textureStick, 0,0,39,125);

		final FontTexture font = FontManager.getInstance().getFont(32,true,"font/RAIDERZ.TTF");
		this.touchToStart = new TextLayout("Touch to start", font);
		this.touchToStart.setAlignment(Alignment.CENTER);
		this.touchToStart.setWrapWidth(480);
		this.touchToContinue = new TextLayout("TOUCH TO CONTINUE", font);
		this.touchToContinue.setAlignment(Alignment.CENTER);
		this.touchToContinue.setWrapWidth(480);

		final GlyphMap digits = GlyphMap.load();
		this.scoreCounter = new ScoreLabel(10, digits);
		this.scoreCounter.setValue(0);

		// Full-screen help image. While it is enabled, update does nothing in STATE_PLAYING and
		// render shows it in place of the celebration. A tap sends 10010, which disables it, and
		// nothing in this class enables it again.
		helpButton = new Button();
		helpButton.setBounds(0, 0, 480, 800);
		helpButton.setListener(this);
		helpButton.setImages(new TextureRegion(AnimationCache.getInstance().getTextureByName("help.png")), null);
		helpButton.actionCode = 10010;
		this.addListener(1, helpButton);

		// Full-screen tap target for the menu. changeState enables it only on entering STATE_MENU
		// and disables it on entering play.
		playTouchButton = new Button(0, 0, 480, 800);
		playTouchButton.actionCode = 10007;
		playTouchButton.setListener(this);
		this.addListener(1, playTouchButton);

		// Starts disabled. update enables it once the celebration has run more than 2000 ms, and a
		// tap ends the celebration without changing state.
		this.continueButton = new Button(0, 0, 480, 800);
		continueButton.actionCode = 10009;
		continueButton.setListener(this);
		continueButton.setEnabled(false);
		this.addListener(1, continueButton);
		
		Missions.getInstance();
		
		this.missionPanel = AnimationCache.getInstance().getTextureByName("mission_panel.png");
		// One pool per star type. A bursting star picks its pool by Star.type, so every type must
		// be 0 to 4.
		for(int i=0; i<5; i++)
		{
			stars[i] = new ParticlePool(200);
			stars[i].fadeRate = 0.01f;
		}
		this.stars[0].setTexture(AnimationCache.getInstance().getTextureByName("star_a.png"));
		this.stars[1].setTexture(AnimationCache.getInstance().getTextureByName("star_b.png"));
		this.stars[2].setTexture(AnimationCache.getInstance().getTextureByName("star_c.png"));
		this.stars[3].setTexture(AnimationCache.getInstance().getTextureByName("star_d.png"));
		this.stars[4].setTexture(AnimationCache.getInstance().getTextureByName("star_e.png"));
		
		final Texture recordTex = AnimationCache.getInstance().getTextureByName("new_record.png");
		this.newRecordSprite = new TextureRegion(recordTex,0,0,397,120);
		this.newRecordStar = new TextureRegion(recordTex,397,0,87,74);
		
		// Enters the menu with the initial mode and level, so Missions shows that mission before
		// any startLevel call.
		this.changeState(STATE_MENU);
		this.elapsed = 0;
		
		// The returned textures are dropped, so these calls only affect the cache; only the first
		// two are marked as loaded.
		AnimationCache.getInstance().getTextureByName("mission_button.png").markLoaded();
		AnimationCache.getInstance().getTextureByName("mission_panel.png").markLoaded();
		AnimationCache.getInstance().getTextureByName("guanghuan.png");
		AnimationCache.getInstance().getTextureByName("bird_house.png");
		AnimationCache.getInstance().getTextureByName("new_record.png");
		AnimationCache.getInstance().getTextureByName("platform_miss.png");
		AnimationCache.getInstance().getTextureByName("worm.png");
		AnimationCache.getInstance().getTextureByName("star.png");
		
		AnimationCache.getInstance().getTextureByName("star_a.png");
		AnimationCache.getInstance().getTextureByName("star_b.png");
		AnimationCache.getInstance().getTextureByName("star_c.png");
		AnimationCache.getInstance().getTextureByName("star_d.png");
		AnimationCache.getInstance().getTextureByName("star_e.png");
		
		AnimationCache.getInstance().getTextureById(2130837520);
		AnimationCache.getInstance().getTextureById(2130837521);
		AnimationCache.getInstance().getTextureById(2130837523);
		AnimationCache.getInstance().getTextureById(2130837524);
		AnimationCache.getInstance().getTextureById(2130837525);
		AnimationCache.getInstance().getTextureById(2130837526);
		AnimationCache.getInstance().getTextureById(2130837527);
		AnimationCache.getInstance().getTextureById(2130837587);
		AnimationCache.getInstance().getTextureById(2130837590);
		AnimationCache.getInstance().getTextureById(2130837591);
		AnimationCache.getInstance().getTextureById(2130837597);
		AnimationCache.getInstance().getTextureById(2130837598);
		AnimationCache.getInstance().getTextureById(2130837599);
		AnimationCache.getInstance().getTextureById(2130837600);
	}
	
	/**
	 * Changes only the enabled flag. render draws these four buttons only in STATE_PAUSE, so in
	 * other states this decides only whether they take taps.
	 */
	private void setMenuButtonsVisible(boolean visible)
	{
		this.startButton.setEnabled(visible);
		this.birdButton .setEnabled(visible);
		this.soundButton.setEnabled(visible);
		this.musicButton.setEnabled(visible);
	}
	
	/**
	 * It does not compare against the current state, so calling it again with the same state
	 * repeats every side effect, including the score call for game over.
	 */
	private void changeState(final int newState)
	{
		state = newState;
		elapsed = 0;
		
		// The three result buttons exist only after a non-infinite startLevel, which creates all
		// three in the same branch, so checking one of them covers the others.
		if(this.bonusButton != null)
		{
			this.bonusButton.setEnabled(false);
			this.menuButton.setEnabled(false);
			this.missionButton.setEnabled(false);
		}
		
		if(newState == STATE_GAMEOVER)
		{
			SoundManager.getInstance().playMusic("sound/aa_menu_background.ogg");
			resultShown = false;
			overlayAlpha = 0;
			this.pauseButton.setEnabled(false);
			
			// The score is recorded for every mode before the mode branch.
			GameSettings.addScore(this.model.height);
			if(this.mode == MODE_INFINITE)
				this.renderer.restart();
			else
			{
				// With velocity 30 and update subtracting 1 before each move, resultY climbs to
				// 1235 after 30 updates, turns back, and hits the 650 clamp on the 64th update
				// (the raw value would be 640).
				this.resultY = 800;
				this.panelVelocity = 30;
				// Starting at 700 shortens the star window. With 16 ms updates and no achievement
				// showing, waves spawn at resultElapsed 1452, 2204, 2956 and 3708, so four waves
				// come before the 4000 limit.
				resultElapsed = 700;
				
				this.resultPanel.reset();
				this.resultPanel.setResult(model.levelEnded);
				this.resultPanel.setTargets(model.obstacleCounts);
				
				// Empties the star list by removing the head each time (previous index -1) and
				// recycling each star. Zeroing activeCount then empties every particle pool.
				int i = particles.head;
				while(i != -1)
				{
					final Star star = (Star)particles.get(i);
					i = particles.removeAt(-1, i);
					ObjectPools.recycle(star);
				}
				for(int j=0; j<5; j++)
					stars[j].activeCount = 0;
				
				// Unlock the next level when this one was completed.
				if(this.model.levelEnded)
				{
					// Unlocking stores level+1 only for a completed level; a failed level leaves
					// the saved progress as it was.
					if(this.mode == MODE_HOMING)
						GameSettings.setHomingLevel(this.level+1);
					else if(this.mode == MODE_ADVENTURE)
						GameSettings.setAdventureLevel(this.level+1);
				}
				
				// The buttons start at y 800 and follow resultY as update slides the panel.
				this.menuButton.setPosition(70,800);
				this.menuButton.setEnabled(true);
				this.missionButton.setEnabled(true);
				this.missionButton.setPosition(190,800);
				this.bonusButton.setPosition(310,800);
				
				// This tests the stored level rather than levelEnded, so replaying a level that
				// was already passed also enables the bonus button.
				if((this.mode == MODE_HOMING     && GameSettings.getHomingLevel()    > this.level) ||
				   (this.mode == MODE_ADVENTURE  && GameSettings.getAdventureLevel() > this.level))
				{	
					this.bonusButton.setEnabled(true);
				}
				else
					this.bonusButton.setEnabled(false);
			}
		}
		else if(newState == STATE_PLAYING)
		{
			GameCenterOverlay.getInstance().hideBanner();
			SoundManager.getInstance().playMusic("sound/aa_game_background.ogg");
			this.setMenuButtonsVisible(false);
			this.playTouchButton.setEnabled(false);
			this.pauseButton.setEnabled(true);
			renderer.onPause();
			renderer.onResume();
		}
		else if(newState == STATE_PAUSE)
		{
			// Releasing the music player here is undone when STATE_PLAYING calls playMusic for the
			// game track again.
			GameCenterOverlay.getInstance().showBanner();
			MusicPlayer.release();
			this.pauseAlpha = 0;
			this.pauseButton.setEnabled(false);
			this.setMenuButtonsVisible(true);
			this.renderer.onPause();
		}
		else if(newState == STATE_MENU)
		{
			// fadeIn starting at 0 makes the touch prompt brighten from black before the pulse
			// between 0.3 and 1.0 takes over.
			Missions.getInstance().showMission(this.mode, this.level);
			this.setMenuButtonsVisible(false);
			this.pauseButton.setEnabled(false);
			this.playTouchButton.setEnabled(true);
			this.fadeIn = 0;
			this.renderer.onPause();
		}
	}
	
	/**
	 * Does nothing unless the saved selection differs from sceneType. Scenes 0 to 2 share one tint
	 * and scene 3 has its own. Any other value updates sceneType but leaves the texture and tint
	 * fields as they were.
	 */
	private void updateBackground()
	{
		final int sceneSelection = GameSettings.getSceneSelect();
		if(sceneType != sceneSelection)
		{
			// On the first call there are no previous textures to mark unloaded.
			if(this.backgroundTop != null)
			{
				this.backgroundTop   .markUnloaded();
				this.backgroundBottom.markUnloaded();
			}
			this.sceneType = sceneSelection;
			switch(sceneSelection)
			{
			case 0:
				this.backgroundTop    = AnimationCache.getInstance().getTextureByName("scene_a/background_top.png");
				this.backgroundBottom = AnimationCache.getInstance().getTextureByName("scene_a/background_bottom.png");
				this.bgRed   = 201.0f/255.0f;
				this.bgGreen = 170.0f/255.0f;
				this.bgBlue  =  90.0f/255.0f;				
				break;
			case 1:
				this.backgroundTop    = AnimationCache.getInstance().getTextureByName("scene_b/background_top.png");
				this.backgroundBottom = AnimationCache.getInstance().getTextureByName("scene_b/background_bottom.png");
				this.bgRed   = 201.0f/255.0f;
				this.bgGreen = 170.0f/255.0f;
				this.bgBlue  =  90.0f/255.0f;		
				break;
			case 2:
				this.backgroundTop    = AnimationCache.getInstance().getTextureByName("scene_c/background_top.png");
				this.backgroundBottom = AnimationCache.getInstance().getTextureByName("scene_c/background_bottom.png");
				this.bgRed   = 201.0f/255.0f;
				this.bgGreen = 170.0f/255.0f;
				this.bgBlue  =  90.0f/255.0f;		
				break;
			case 3:
				this.backgroundTop    = AnimationCache.getInstance().getTextureByName("scene_d/background_top.png");
				this.backgroundBottom = AnimationCache.getInstance().getTextureByName("scene_d/background_bottom.png");
				this.bgRed   = 62.0f/255.0f;
				this.bgGreen = 102.0f/255.0f;
				this.bgBlue  = 126.0f/255.0f;		
				break;
			}
		}
	}
	
	/** Pauses the game if it is running. */	
	@Override
	public final void onHide()
	{
		if(state == STATE_PLAYING)
			changeState(STATE_PAUSE);
	}
	
	/**
	 * Index of the current homing or adventure level. startLevel sets and clamps it, action 10008
	 * adds one, and restart reuses it; infinite mode never changes it.
	 */
	private int level;
	@Override
	public final void onValue(int value)
	{
		// Input is ignored while the exit fade runs. onShow clears this flag when the scene is
		// shown again.
		if(!this.exiting)
		{			
			// Every code plays this effect before the switch, even codes that do nothing.
			SoundManager.getInstance().playEffect(9);
			
			// Recorded for every code, but only codes that reach the end of the switch (4, 10003,
			// 10008) start the exit. update() then passes this value to the scene listener's
			// onValue once transition reaches exactly 1.0.
			this.pendingAction = value;
			switch(value)
			{
				case 4: // back button
				case 10003:
					break;
				case 10001:
					this.changeState(STATE_PAUSE);
					return;
				case 10002:
					this.changeState(STATE_PLAYING);
					return;
				case 10005:
					if(SoundManager.getInstance().isSoundMute())
					{
						SoundManager.getInstance().setSoundMute(false);
						return;
					}
					SoundManager.getInstance().setSoundMute(true);	
					return;
				case 10006:
					if(SoundManager.getInstance().isMusicMute())
					{
						SoundManager.getInstance().setMusicMute(false);
						return;
					}
					SoundManager.getInstance().setMusicMute(true);	
					return;
				case 10007:
					this.changeState(STATE_PLAYING);
					return;
				case 10008:
					// Bonus: the level index already points to the next level when the listener
					// receives 10008.
					this.level++;
					break;
				case 10009:
					// Ends the celebration, so the model steps again on the next update and the
					// pause button returns.
					this.playing = false;
					this.pauseButton.setEnabled(true);
					this.continueButton.setEnabled(false);
					return;
				case 10010:
					this.helpButton.setEnabled(false);
					return;
				default:
					return;
			}
			// render then raises transition by 0.1 per frame from 0.
			this.exiting = true;
			transition = 0;
		}
	}
	
	/** Set the current game mode and enter the game. */
	public final void startLevel(final int levelMode, final int levelIndex)
	{
		// 100000 keeps spawnTimer past both celebration limits, 4000 for spawning and 2000 for the
		// continue button, until the no-argument update resets it to 0.
		this.spawnTimer = 100000;
		// A celebration left through pause and menu must not freeze the new game.
		this.playing = false;
		this.mode = levelMode;
		
		// Index -1 resumes from the saved unlocked level; any other index is clamped, so adventure
		// 25 becomes 19 and -3 becomes 0. Infinite mode keeps the previous level.
		if(levelMode == MODE_HOMING)
		{		
			if(levelIndex == -1)
				this.level = GameSettings.getHomingLevel();
			else
				this.level = Math.min(9, Math.max(0, levelIndex));
		}
		else if(levelMode == MODE_ADVENTURE)
		{
			if(levelIndex == -1)
				this.level = GameSettings.getAdventureLevel();
			else
				this.level = Math.min(19, Math.max(0, levelIndex));
		}
		this.model.reset();
		this.model.setLevel(levelMode, this.level);
		
		this.renderer.onResume();
		
		// Picks up a scene selection that changed since the last game.
		updateBackground();
		
		this.renderer.loadScene();

		// Each result widget is built once and then reused, so repeated starts do not register
		// duplicate listeners.
		if(levelMode != MODE_INFINITE)
		{
			AnimationCache.getInstance().getTextureByName("mission_button.png").markLoaded();
			AnimationCache.getInstance().getTextureByName("game_over_button.png").markUnloaded();
			AnimationCache.getInstance().getTextureByName("gameover.png").markUnloaded();
			
			if(this.resultPanel == null)
				this.resultPanel = new MissionPanel();
		
			final Texture buttonTexture = AnimationCache.getInstance().getTextureByName("mission_button.png");
			
			if(this.menuButton == null)
			{
				TextureRegion imageMenu   = new TextureRegion(buttonTexture, 0,0,114,115);
				this.menuButton  = new Button(70 ,650,114,114);
				this.menuButton.setEnabled(false);
				this.menuButton.setListener(this);
				this.menuButton.actionCode = 4;
				this.menuButton.setOffset(57,57);
				this.menuButton.pressedScale = 1.2f;
				this.menuButton.setImages(imageMenu, null);				
				this.addListener(1, this.menuButton);
			}
		
			if(this.missionButton == null)
			{	
				final TextureRegion imageMission= new TextureRegion(buttonTexture,114,115,114,115);
				this.missionButton  = new Button(190,700,100,100);
				this.missionButton.setEnabled(false);
				this.missionButton.setListener(this);
				this.missionButton.actionCode = 10003;
				this.missionButton.setOffset(57,57);
				this.missionButton.pressedScale = 1.2f;
				this.missionButton.setImages(imageMission, null);
				this.addListener(1, this.missionButton);
			}

			if(this.bonusButton == null)
			{
				TextureRegion imageBonus  = new TextureRegion(buttonTexture,114,  0,114,115);
				TextureRegion imageLocked = new TextureRegion(buttonTexture,  0,115,114,115);
				this.bonusButton  = new Button(310,700,100,100);
				this.bonusButton.setEnabled(false);
				this.bonusButton.setListener(this);
				this.bonusButton.actionCode = 10008;
				this.bonusButton.setOffset(57,57);
				this.bonusButton.pressedScale = 1.2f;
				this.bonusButton.setImagesWithDisabled(imageBonus, null, imageLocked);
				this.addListener(1, this.bonusButton);
			}
		}
		else
		{	
			AnimationCache.getInstance().getTextureByName("mission_button.png").markUnloaded();
			AnimationCache.getInstance().getTextureByName("game_over_button.png").markLoaded();
			AnimationCache.getInstance().getTextureByName("gameover.png").markLoaded();
		}

		TaskQueue.requestCleanup();
		TaskQueue.requestRun();	
		// Every start ends in the menu, and play begins on a tap through playTouchButton.
		this.changeState(STATE_MENU);
	}

	@Override
	public final void update(final long delta)
	{
		// elapsed grows in every state. It times star waves and is reset by changeState and after
		// each wave.
		this.elapsed = this.elapsed+delta;
		this.layers[0].setVerticalOffset(-this.renderer.worldMatrix.values[13]);

		switch(state)
		{
			case STATE_PLAYING:
				// While the help image is up, nothing advances: no model step, no score, no
				// game-over check.
				if(!this.helpButton.isEnabled())
				{
					// The model is frozen while the celebration runs.
					if(!playing)
						model.step(delta);
					if(this.lastScore != this.model.height)
					{
						this.lastScore = this.model.height;
						this.scoreCounter.setValue(this.lastScore);
					}
					
					if(playing)
					{
						for(int i=0; i<5; i++)
							stars[i].update(delta, 800);
						
						// The no-argument update sets elapsed to 760, so the first wave spawns on
						// the first frame. With 16 ms updates, later waves come 752 ms apart, at
						// spawnTimer 0, 752, 1504, 2256, 3008 and 3760: six waves of six stars.
						if(this.spawnTimer < 4000 && elapsed > 750)
						{
							elapsed = 0;
							
							for(int i=0; i<6; i++)
							{
								final Star star = ObjectPools.obtainStar();
								particles.add(star);
							}
							
							SoundManager.getInstance().playEffect(10);
						}
					
						if(this.spawnTimer > 2000 && !this.continueButton.isEnabled())
							this.continueButton.setEnabled(true);
						
						// Update star effects
						{
							boolean playScoreIcon = false;
							// p trails i as the previous index. After a removal p stays where it
							// is and removeAt returns the next index, so the walk goes on without
							// skipping a star.
							for(int i=this.particles.head, p=-1; i!=-1;)
							{
								final Star star = (Star)this.particles.get(i);
								star.update(delta);
								// A star ends once velocity.y is above zero. It bursts into 30
								// particles in the pool picked by its type, so type must be 0 to
								// 4.
								if(star.velocity.y > 0) // Destroy completed stars.
								{
									for(int j=0; j<30; j++)
									{
										// endx and endy always lie on a circle of radius 30, since
										// the squared sine and cosine of the same value sum to 1.
										final float angle = MathUtils.randomFloat()*360;
										final float endx  = MathUtils.cosRadians(angle)*30;
										final float endy  = MathUtils.sinRadians(angle)*30;
										stars[star.type].spawn(star.position.x,star.position.y, endx,endy, 3.0f);
									}
									i = this.particles.removeAt(p, i);
									ObjectPools.recycle(star);
									playScoreIcon = true;
								}
								else
								{
									p = i;
									i = this.particles.next(i);
								}
							}
							if(playScoreIcon)
								SoundManager.getInstance().playEffect(11);
						}
					
						// Advanced after the checks, so the first frame of a celebration sees
						// spawnTimer at 0.
						spawnTimer += delta;
					}
					
					if(model.gameOver)
						changeState(STATE_GAMEOVER);
					
					AchievementManager.getInstance().update(this.model, delta);
				}
				break; 
			case STATE_GAMEOVER:
				{	
					// While an achievement shows, only it and the model advance; the result timer,
					// overlay and panel wait.
					if(AchievementManager.getInstance().isShowing())
					{
						AchievementManager.getInstance().update(this.model, delta);
						model.update(delta);
						break;
					}

					// Infinite mode has no result panel; renderer.restart already ran in
					// changeState, and the model keeps stepping.
					if(mode == MODE_INFINITE)
					{
						model.step(delta);
						break;
					}
					
					resultElapsed += delta;
					// Counted per update, not per millisecond: 80 updates reach the 0.8 cap.
					overlayAlpha += 0.01f;
					if(overlayAlpha > 0.8f)
						overlayAlpha = 0.8f;
					
					this.resultPanel.update(delta);
					// resultShown makes the banner and score save happen once per game over.
					if(resultPanel.finished && !resultShown)
					{
						GameCenterOverlay.getInstance().showBanner();
						resultShown = true;
						
						GameSettings.saveScores(0);
					}

					// Same celebration as in play, but timed by resultElapsed instead of
					// spawnTimer.
					if(model.levelEnded)
					{
						for(int i=0; i<5; i++)
							stars[i].update(delta, 800);
						
						if(resultElapsed < 4000 && elapsed > 750)
						{
							elapsed = 0;
							
							for(int i=0; i<6; i++)
							{
								final Star star = ObjectPools.obtainStar();
								particles.add(star);
							}
							
							SoundManager.getInstance().playEffect(10);
						}

						// Update star effects
						{
							boolean playScoreIcon = false;
							for(int i=this.particles.head, p=-1; i!=-1;)
							{
								final Star star = (Star)this.particles.get(i);
								star.update(delta);
								if(star.velocity.y > 0) // Destroy completed stars.
								{
									for(int j=0; j<30; j++)
									{
										final float angle = MathUtils.randomFloat()*360;
										final float endx  = MathUtils.cosRadians(angle)*30;
										final float endy  = MathUtils.sinRadians(angle)*30;
										stars[star.type].spawn(star.position.x,star.position.y, endx,endy, 3.0f);
									}
									i = this.particles.removeAt(p, i);
									ObjectPools.recycle(star);
									playScoreIcon = true;
								}
								else
								{
									p = i;
									i = this.particles.next(i);
								}
							}
							if(playScoreIcon)
								SoundManager.getInstance().playEffect(11);
						}
					}
					
					// Once the velocity turns negative after 30 updates, resultY falls back and
					// stays at the 650 clamp.
					this.panelVelocity -= 1.0f;
					this.resultY += this.panelVelocity;
					if(resultY < 650)
						resultY = 650;
					
					// Without the bonus button, the mission button takes the right-hand slot.
					if(this.bonusButton.isEnabled())
					{
						this.menuButton.setPosition(60,resultY);
						this.missionButton.setPosition(180,resultY);
						this.bonusButton.setPosition(300,resultY);
					}
					else
					{
						this.menuButton.setPosition(60,resultY);
						this.missionButton.setPosition(300,resultY);
					}
					
					this.model.update(delta);
				}	
				break;
			case STATE_MENU:
				break;
			case STATE_PAUSE:
				break;
		}

		// Fade out and exit state.
		if(this.exiting && transition == 1.0f)
		{
			// Runs on every update while exiting is set and transition is 1; only onShow clears
			// exiting.
			this.sceneListener.onValue(this.pendingAction);
			GameCenterOverlay.getInstance().hideBanner();
		}
	}
	
	private int pendingAction;
	
	/** Render method draws the game world, user interface and menu. */
	@Override
	public final void render(final SpriteBatch batch)
	{
		// The level and top background blend with GL_ONE. Achievements later switch to
		// GL_SRC_ALPHA, and the next frame sets it back here.
		batch.setBlendSource(GL10.GL_ONE);
		
		// -- Draw level.
		this.renderer.render(batch);
		
		// -- Top background.
		batch.resetTransform();
		batch.begin();
		batch.setColor(1,1,1,1);
		batch.draw(this.backgroundTop, 0,0);
		batch.end();	
		
		DoodleGlobals.view.gl.glDepthMask(false);
		DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);	
		// With this blend function the tint is added at full strength while what lies behind is
		// scaled by 0.4.
		DoodleGlobals.view.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
		sceneListener.getShapeRenderer().setColor(bgRed, bgGreen, bgBlue, 0.6f);
		sceneListener.getShapeRenderer().filledRect(48); 
		sceneListener.getShapeRenderer().end();		
		DoodleGlobals.view.gl.glDisable(GL10.GL_BLEND);	

		// -- State based user interface.
		if(state == STATE_PLAYING)
		{
			batch.begin();
				this.scoreCounter.drawAt(batch, 20, 5);
				this.pauseButton.draw(batch);
			batch.end();
		}
		
		switch(state)
		{
		//
		// -- Draw the main menu.
		//
		case STATE_MENU:
			DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);	
			DoodleGlobals.view.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
			sceneListener.getShapeRenderer().setColor(0.1f, 0.1f, 0.1f, 0.75f);
			sceneListener.getShapeRenderer().filledRect(800); 
			sceneListener.getShapeRenderer().end();		
			DoodleGlobals.view.gl.glDisable(GL10.GL_BLEND);	

			batch.resetTransform();
			batch.begin();
				batch.draw(this.missionPanel, 0,80,480,600);
				
				Missions.getInstance().render(batch);
				
				// fadeIn climbs by 0.04 per frame and is capped at 1.0, falls to 0.28 in 18
				// frames, then climbs past 1.0 again in 19, a cycle of about 37 frames. The menu,
				// help and celebration screens all share fadeIn and pulseStep.
				this.fadeIn += this.pulseStep;
				if(this.pulseStep > 0 && this.fadeIn > 1.0f)
				{
					this.fadeIn = 1.0f;
					this.pulseStep = -0.04f;
				}
				else if(this.pulseStep < 0 && this.fadeIn < 0.3f)
					this.pulseStep = 0.04f;
				
				batch.setColor(this.fadeIn,this.fadeIn,this.fadeIn,1);
				
				this.touchToStart.draw(batch, 0, 700);	
				batch.end();
				batch.setColor(1,1,1,1);
			break;
		//
		// -- Help screen and new record celebration.
		//
		case STATE_PLAYING:
			// The help image replaces the celebration drawing for as long as it is enabled.
			if(this.helpButton.isEnabled())
			{
				batch.begin();
				this.helpButton.draw(batch);
				
				this.fadeIn += this.pulseStep;
				if(this.pulseStep > 0 && this.fadeIn > 1.0f)
				{
					this.fadeIn = 1.0f;
					this.pulseStep = -0.04f;
				}
				else if(this.pulseStep < 0 && this.fadeIn < 0.3f)
					this.pulseStep = 0.04f;
				
				batch.setColor(this.fadeIn,this.fadeIn,this.fadeIn,1);
				this.touchToStart.draw(batch, 0, 700);
				batch.setColor(1,1,1,1);
				batch.end();
				break;
			}
			if(playing)
			{
				// The no-argument update resets this to 0, so the dim reaches 0.6 after 60 frames.
				overlayAlpha += 0.01f;
				if(overlayAlpha > 0.6f)
					overlayAlpha = 0.6f;
				
				DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);	
				DoodleGlobals.view.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
				sceneListener.getShapeRenderer().setColor(0, 0, 0, overlayAlpha);
				sceneListener.getShapeRenderer().filledRect(800); 
				sceneListener.getShapeRenderer().end();		
				DoodleGlobals.view.gl.glDisable(GL10.GL_BLEND);	
				
				this.fadeIn += this.pulseStep;
				if(this.pulseStep > 0 && this.fadeIn > 1.0f)
				{
					this.fadeIn = 1.0f;
					this.pulseStep = -0.04f;
				}
				else if(this.pulseStep < 0 && this.fadeIn < 0.3f)
					this.pulseStep = 0.04f;
				
				batch.setColor(this.fadeIn,this.fadeIn,this.fadeIn,1);
				batch.begin();
				batch.draw(this.newRecordSprite, 41,280);
				batch.draw(this.newRecordStar, 196,226);
				batch.end();
				batch.flush();
				
				for(int i=0; i<5; i++)
					stars[i].draw(batch);
				
				batch.setColor(1,1,1,1);
				batch.begin();
				for(int i=this.particles.head; i!=-1; i=this.particles.next(i))
					((Star)this.particles.get(i)).draw(batch);
				if(this.continueButton.isEnabled())
				{
					// Twice the pulse value, so the continue prompt is brighter than the record
					// art.
					batch.setColor(this.fadeIn*2,this.fadeIn*2,this.fadeIn*2,1);
					this.touchToContinue.draw(batch, 0, 600);
					batch.flush();
				}
				batch.end();
			}
			break;
		//
		// -- Pause menu.
		//
		case STATE_PAUSE:
			// The pause dim reaches 0.6 after 12 frames. onShow and changeState reset it to 0.
			this.pauseAlpha += 0.05f;
			if(this.pauseAlpha > 0.6f)
				this.pauseAlpha = 0.6f;
			
			DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);	
			DoodleGlobals.view.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
			sceneListener.getShapeRenderer().setColor(0, 0, 0, this.pauseAlpha);
			sceneListener.getShapeRenderer().filledRect(800); 
			sceneListener.getShapeRenderer().end();		
			DoodleGlobals.view.gl.glDisable(GL10.GL_BLEND);	

			// Pause menu: the four menu buttons, the sticks and the bird are drawn over the dim.
			batch.begin();
				this.startButton.draw(batch);
				// -- Sticks.
				batch.draw(this.stickSprite, 280,680,0,0, this.stickSprite.getRegionWidth(), this.stickSprite.getRegionHeight(), 0.8f, 0.8f, -20);
				batch.draw(this.stickSprite, 380,600,0,0, this.stickSprite.getRegionWidth(), this.stickSprite.getRegionHeight(), 0.8f, 0.8f, -20);
				batch.draw(this.stickSprite, 100,569,0,0, this.stickSprite.getRegionWidth(), this.stickSprite.getRegionHeight(), 1.0f, 1.0f, 30);
				
				batch.setColor(1,1,1,1);
				batch.draw(this.birdSprite, 183,250);
				this.birdButton.draw(batch);
				this.musicButton.draw(batch);
				this.soundButton.draw(batch);

				batch.draw(this.backgroundBottom, 0,126+480);
			batch.end();
			break;
	
		//
		// -- Gameover menu.
		//
		case STATE_GAMEOVER:
		{
			// Nothing is drawn here while an achievement shows or in infinite mode, the same cases
			// in which update skips the result logic.
			if(AchievementManager.getInstance().isShowing())
				break;
			if(mode == MODE_INFINITE)
				break;
			
			DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);	
			DoodleGlobals.view.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
			sceneListener.getShapeRenderer().setColor(0, 0, 0, overlayAlpha);
			sceneListener.getShapeRenderer().filledRect(800); 
			sceneListener.getShapeRenderer().end();		
			DoodleGlobals.view.gl.glDisable(GL10.GL_BLEND);	
			
			batch.resetTransform();
			// User interface is drawn above everything.
			batch.setColor(1,1,1,1);
			batch.begin();
			this.resultPanel.draw(batch);
			this.menuButton.draw(batch);
			this.bonusButton.draw(batch);
			this.missionButton.draw(batch);
			batch.end();
			
			// Draw particles.
			if(model.levelEnded)
			{
				for(int i=0; i<5; i++)
					stars[i].draw(batch);

				batch.setColor(1,1,1,1);
				batch.begin();
				for(int i=this.particles.head; i!=-1; i=this.particles.next(i))
					((Star)this.particles.get(i)).draw(batch);
				batch.end();
				batch.setColor(1,1,1,1);
			}
			else
			{
				batch.setColor(1,1,1,1);
			}
			}
			break;
		default:
			break;
		}
		
		// Achievements are drawn on top in play and game over, with the other blend source.
		if(state == STATE_PLAYING || state == STATE_GAMEOVER)
		{
			batch.setBlendSource(GL10.GL_SRC_ALPHA);
			batch.begin();
			AchievementManager.getInstance().draw(batch);
			batch.end();
		}
		
		// Blending is enabled for both fade branches and disabled afterwards, whether or not a
		// fade was drawn.
		DoodleGlobals.view.gl.glDepthMask(false);
		DoodleGlobals.view.gl.glEnable(GL10.GL_BLEND);	
		DoodleGlobals.view.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Draw transition effect.
		if(exiting)
		{
			// The clamp sets transition to exactly 1.0f after about ten frames, which the equality
			// test in update depends on.
			this.transition += 0.1f;
			if(this.transition > 1.0f)
				this.transition = 1.0f;
			
            sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
            sceneListener.getShapeRenderer().setColor(177.0f/255.0f,217.0f/255.0f, 55.0f/255.0f, this.transition);
            sceneListener.getShapeRenderer().filledRect(800); 
            sceneListener.getShapeRenderer().end();		
        }
		else if(this.transition > 0)
		{
			// After onShow sets transition to 1, the colour fades out over about ten frames.
			this.transition -= 0.1f;
			if(this.transition < 0)
				this.transition = 0;
			
            sceneListener.getShapeRenderer().begin(ShapeType.FilledRectangle);
            sceneListener.getShapeRenderer().setColor(177.0f/255.0f,217.0f/255.0f, 55.0f/255.0f, this.transition);
            sceneListener.getShapeRenderer().filledRect(800); 
            sceneListener.getShapeRenderer().end();		
        }
		
		DoodleGlobals.view.gl.glDisable(GL10.GL_BLEND);	
	}
	
	/** Set while the scene fades out to leave. */
	private boolean exiting;	
	/**
	 * Brightness of the pulsing prompts, moved by pulseStep once per rendered frame.
	 */
	private float fadeIn;
	/**
	 * Alpha of the full-screen fade colour, from 0 to 1; only render changes it between onShow and
	 * onValue.
	 */
	private float transition;
	/**
	 * Dim level of the pause screen, capped at 0.6.
	 */
	private float pauseAlpha;
	
	/**
	 * Milliseconds since the celebration started; it is read only while playing is true.
	 */
	long spawnTimer;
	
	/** Starts the new record celebration. */
	@Override
	public final void update()
	{
		// 760 is above the 750 wave gap, so the first wave spawns on the next update in play.
		this.elapsed = 760;
		this.spawnTimer = 0;
		this.playing = true;
		this.overlayAlpha = 0;
		// The pause button stays off during the celebration until action 10009 brings it back.
		this.pauseButton.setEnabled(false);
		
		int i = this.particles.head;
		while(i != -1)
		{
			final Star star = (Star)this.particles.get(i);
			i = this.particles.removeAt(-1, i);
			ObjectPools.recycle(star);
		}
		for(int j=0; j<5; j++)
			stars[j].activeCount = 0;
	}
	
	/**
	 * When no fade is under way, switches from PLAYING to PAUSE and back, and from GAMEOVER starts
	 * the exit fade with code 4. The menu state is left unchanged, and it returns true in every
	 * case.
	 */
	@Override
	public final boolean canExit()
	{
		//
		// -- Animate leaving game state.
		//
		if(transition == 0)
		{
			if(state == STATE_PLAYING)
				changeState(STATE_PAUSE);
			else if(state == STATE_PAUSE)
				changeState(STATE_PLAYING);
			else if(state == STATE_GAMEOVER)
			{
				this.exiting = true;
				transition = 0;
				this.pendingAction = 4;
			}
		}
		return true;
	}
	
	/**
	 * Restarts with the same mode and level index; homing and adventure clamp the index again.
	 */
	public final void restart()
	{
		this.startLevel(mode, this.level);
	}
	
	@Override
	public final void onShow()
	{
		// Starting at full colour makes render fade the scene in.
		transition = 1;
		this.exiting = false;
		pauseAlpha = 0;
		
		// The toggle buttons reflect the mute flags in case they changed while the scene was
		// hidden.
		this.soundButton.setToggled(SoundManager.getInstance().isSoundMute());
		this.musicButton.setToggled(SoundManager.getInstance().isMusicMute());
	}
	
	@Override
	public final void onDispose()
	{
	}
	

	/**
	 * Guards the one-time banner and score save per game over.
	 */
	private boolean resultShown;

	/**
	 * Shared by the celebration dim (cap 0.6) and the game-over dim (cap 0.8); changeState and the
	 * no-argument update reset it to 0.
	 */
	private float overlayAlpha;

	private ParticlePool stars[] = new ParticlePool[5];
	/**
	 * Changed by 1 per update; changeState sets it to 30 for each result slide.
	 */
	private float panelVelocity = 1.0f;
	/**
	 * Either +0.04 or -0.04 and flips at the pulse limits; never reset by state changes.
	 */
	private float pulseStep = 0.04f;
	/**
	 * Current y of the result buttons, set to 800 by changeState and clamped to at least 650 by
	 * update.
	 */
	private float resultY;

	/** List of active stars. */
	private FastList particles = new FastList(10);

	/**
	 * Replaced with -1 in the constructor before the first background load.
	 */
	private int sceneType = -2;
	
	/**
	 * Created by the first non-infinite startLevel and reused afterwards.
	 */
	private MissionPanel resultPanel = null;

	/**
	 * Milliseconds on the result screen plus the 700 head start, used to end star spawning at
	 * 4000.
	 */
	private long resultElapsed;

}
