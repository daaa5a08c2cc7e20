/*
 * Tracks achievement progress in one lazily made instance. onHitCount adds to in-memory counts.
 * update compares each locked achievement's progress with its target, then unlocks it with a sound
 * and a timed popup, and draw shows that popup while its time lasts. init fills a ScrollTrack with
 * one Row per achievement, and refreshDescriptions rewrites their text. Nothing reaches
 * SharedPreferences until saveProgress, so counts and unlocks since the last save are lost if the
 * process ends first.
 */
package com.zentelio.birdjump.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.font.FontTexture;
import com.alvovel.mobile.font.TextLayout;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.physics.ScrollTrack;
import com.zentelio.birdjump.physics.Widget;
import com.zentelio.birdjump.scene.LevelManager;
import com.zentelio.birdjump.sound.SoundManager;

/**
 * The achievements: one for each kind of hit that onHitCount counts over all games (1 elastic
 * rope, 2 balloon, 3 worm, 4 flyer, 5 ghost, 6 mushroom) and two for the height of one game.
 * Counts and unlocks are kept in SharedPreferences.
 */
public final class AchievementManager
{
	private static final String[] NAMES = {"Rope Dancer", "Balloonist", "Worm Eater", "Flyer Hunter", "Ghost Buster",
			"Mushroom Stomper", "High Flyer", "Sky Walker"};
	/** The kind each one counts; 0 counts the height of one game. */
	private static final int[] KINDS = {1, 2, 3, 4, 5, 6, 0, 0};
	/**
	 * Matched by index with NAMES and KINDS: a hit count for KINDS 1 to 6, a height in one game
	 * for 0.
	 */
	private static final int[] TARGETS = {10, 10, 10, 10, 5, 10, 1000, 5000};
	private static final long POPUP_TIME = 2500;

	private static AchievementManager instance;

	private final SharedPreferences prefs;
	/**
	 * One total per hit kind at index kind - 1, loaded from the keys count0 to count5.
	 */
	private final int[] counts = new int[6];
	private final boolean[] unlocked = new boolean[NAMES.length];
	private final Row[] rows = new Row[NAMES.length];
	private final TextLayout popupText;
	private final TextureRegion lockedIcon;
	private final TextureRegion unlockedIcon;
	private long popupTime = 0;

	/** A row of the achievement list. */
	private final class Row extends Widget
	{
		private final int index;
		private final TextLayout text;

		Row(int index, FontTexture font)
		{
			super(40, 0, 200, 45);
			this.index = index;
			text = new TextLayout(NAMES[index], font);
		}

		@Override
		public void drawAt(SpriteBatch renderer, float x, float y)
		{
			renderer.draw(unlocked[index] ? unlockedIcon : lockedIcon, x, y + 13);
			text.draw(renderer, x + 80, y + 20);
		}
	}

	private AchievementManager()
	{
		// DoodleGlobals.activity must be set before the first getInstance, since this reads its
		// preferences.
		prefs = DoodleGlobals.activity.getSharedPreferences("achievements", Context.MODE_PRIVATE);
		for (int i = 0; i < counts.length; i++)
		{
			counts[i] = prefs.getInt("count" + i, 0);
		}
		for (int i = 0; i < unlocked.length; i++)
		{
			unlocked[i] = prefs.getBoolean("unlocked" + i, false);
		}
		popupText = new TextLayout("Achievement unlocked", FontManager.getInstance().getFont(24, true, "font/comicbd.ttf"));
		AnimationCache cache = AnimationCache.getInstance();
		lockedIcon = new TextureRegion(cache.getTextureByName("achievement_x.png"), 0, 0, 64, 64);
		// The left 64x64 half of achievement_x.png is the locked icon and the right half the
		// unlocked one.
		unlockedIcon = new TextureRegion(cache.getTextureByName("achievement_x.png"), 64, 0, 64, 64);
	}

	public static AchievementManager getInstance()
	{
		if (instance == null)
		{
			instance = new AchievementManager();
		}
		return instance;
	}

	public static void release()
	{
		// The next getInstance rebuilds from SharedPreferences, so saveProgress must run first to
		// keep unsaved progress.
		instance = null;
	}

	/** Counts one hit of a kind, 1 to 6, over all games. */
	public final void onHitCount(int kind)
	{
		// A kind outside 1 to 6 throws ArrayIndexOutOfBoundsException.
		counts[kind - 1]++;
	}

	private int progress(int index, LevelManager model)
	{
		return KINDS[index] == 0 ? model.height : counts[KINDS[index] - 1];
	}

	/** Unlocks what the counts and the game's height have reached, and times the popup. */
	public final void update(LevelManager model, long dt)
	{
		// Counts the popup down by dt and stops at 0: 2500 less three updates of 1000 gives 1500,
		// 500, then 0.
		popupTime = Math.max(0, popupTime - dt);
		for (int i = 0; i < NAMES.length; i++)
		{
			// Several unlocks in one update each play the sound, and the popup shows the last
			// one's name; an unlock stays only in memory until saveProgress.
			if (!unlocked[i] && progress(i, model) >= TARGETS[i])
			{
				unlocked[i] = true;
				SoundManager.getInstance().playEffect(0);
				popupText.setText("Achievement unlocked:\n" + NAMES[i]);
				popupTime = POPUP_TIME;
			}
		}
	}

	public final boolean isShowing()
	{
		return popupTime > 0;
	}

	public final void draw(SpriteBatch batch)
	{
		if (isShowing())
		{
			batch.draw(unlockedIcon, 10, 100);
			popupText.draw(batch, 84, 120);
		}
	}

	/** Adds one row for each achievement to the list. */
	public final void init(ScrollTrack list)
	{
		FontTexture font = FontManager.getInstance().getFont(20, false, "font/comicbd.ttf");
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = new Row(i, font);
			list.addItem(rows[i]);
		}
		refreshDescriptions();
	}

	/** Brings each row's text and progress up to date. */
	public final void refreshDescriptions()
	{
		for (int i = 0; i < rows.length; i++)
		{
			// Rows stay null until init, so a refresh before it does nothing.
			if (rows[i] == null)
			{
				continue;
			}
			// Count rows cap the shown count at the target, so 7 ghost hits against 5 read 5 / 5
			// until update unlocks that achievement.
			String state = unlocked[i] ? "Unlocked" : KINDS[i] == 0 ? "Reach " + TARGETS[i] + " in one game"
					: Math.min(counts[KINDS[i] - 1], TARGETS[i]) + " / " + TARGETS[i];
			rows[i].text.setText(NAMES[i] + "\n" + state);
		}
	}

	public final void saveProgress()
	{
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < counts.length; i++)
		{
			editor.putInt("count" + i, counts[i]);
		}
		for (int i = 0; i < unlocked.length; i++)
		{
			editor.putBoolean("unlocked" + i, unlocked[i]);
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
