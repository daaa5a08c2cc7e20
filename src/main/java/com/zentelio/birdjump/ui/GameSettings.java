/*
 * Keeps saved settings in static fields that mirror SharedPreferences: load copies every key in,
 * and each setter updates its field and commits that key at once. load must run before any setter,
 * since the setters use prefs, which is null until then. The score table is two parallel arrays of
 * 20, sorted from the best height down, and a null date marks an empty slot.
 */
package com.zentelio.birdjump.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The player's saved state: the first-game flag, the chosen scene, the level progress of the
 * homing and adventure modes, and the top 20 scores with their dates. load reads it all; every
 * change is written at once.
 */
public final class GameSettings
{
	private static final int SCORE_COUNT = 20;

	private static SharedPreferences prefs;
	private static boolean firstGame = true;
	private static int sceneSelect = 0;
	private static int homingLevel = 0;
	private static int adventureLevel = 0;
	private static int[] scores = new int[SCORE_COUNT];
	private static String[] dates = new String[SCORE_COUNT];

	public static void load(Context context)
	{
		prefs = context.getSharedPreferences("gameSettings", Context.MODE_PRIVATE);
		firstGame = prefs.getBoolean("firstGame", true);
		sceneSelect = prefs.getInt("sceneSelect", 0);
		homingLevel = prefs.getInt("homingLevel", 0);
		adventureLevel = prefs.getInt("adventureLevel", 0);
		for (int i = 0; i < SCORE_COUNT; i++)
		{
			scores[i] = prefs.getInt("score" + i, 0);
			dates[i] = prefs.getString("date" + i, null);
		}
	}

	public static boolean isFirstGame()
	{
		return firstGame;
	}

	public static void clearFirstGame()
	{
		firstGame = false;
		prefs.edit().putBoolean("firstGame", false).commit();
	}

	/** The background scene, 0 to 3 for scene_a to scene_d. */
	public static int getSceneSelect()
	{
		return sceneSelect;
	}

	public static void setSceneSelect(int scene)
	{
		sceneSelect = scene;
		prefs.edit().putInt("sceneSelect", scene).commit();
	}

	/** The next homing level to play. */
	public static int getHomingLevel()
	{
		return homingLevel;
	}

	/** Keeps the highest level reached, within the mission table. */
	public static void setHomingLevel(int level)
	{
		// Never lowers the level and caps it at 9, the last homing index: from 4, a call with 2
		// keeps 4 and a call with 12 stores 9.
		homingLevel = Math.min(Math.max(homingLevel, level), Missions.table[0].length - 1);
		prefs.edit().putInt("homingLevel", homingLevel).commit();
	}

	/** The next adventure level to play. */
	public static int getAdventureLevel()
	{
		return adventureLevel;
	}

	/** Keeps the highest level reached, within the mission table. */
	public static void setAdventureLevel(int level)
	{
		// Same rule, capped at 19, the last adventure index.
		adventureLevel = Math.min(Math.max(adventureLevel, level), Missions.table[1].length - 1);
		prefs.edit().putInt("adventureLevel", adventureLevel).commit();
	}

	/** True while adventure mode is locked: until a homing level has been won. */
	public static boolean isAdventureMode()
	{
		return homingLevel == 0;
	}

	/** True while infinite mode is locked: until an adventure level has been won. */
	public static boolean isHigherMode()
	{
		return adventureLevel == 0;
	}

	/** Puts a game's height in its place among the top 20, dated today, and saves them. */
	public static void addScore(int height)
	{
		int rank = 0;
		// Stops at the first rank whose score is lower than height, so a tie goes below the equal
		// scores: 300 into 500, 300, 300, 0 takes rank 3.
		while (rank < SCORE_COUNT && scores[rank] >= height)
		{
			rank++;
		}
		// height is not above any of the 20 scores, so nothing changes; while the table holds only
		// zeros, a height of 0 never enters.
		if (rank == SCORE_COUNT)
		{
			return;
		}
		// Moves scores and dates from rank down one place together, which drops the twentieth
		// entry.
		System.arraycopy(scores, rank, scores, rank + 1, SCORE_COUNT - rank - 1);
		System.arraycopy(dates, rank, dates, rank + 1, SCORE_COUNT - rank - 1);
		scores[rank] = height;
		dates[rank] = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only the ranks from rank down changed, so only they are rewritten.
		saveScores(rank);
	}

	/** Writes the scores from fromRank down. */
	public static void saveScores(int fromRank)
	{
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = fromRank; i < SCORE_COUNT; i++)
		{
			editor.putInt("score" + i, scores[i]);
			editor.putString("date" + i, dates[i]);
		}
		editor.commit();
	}

	public static void resetScores()
	{
		// Fresh arrays of zeros and nulls, written back for every rank.
		scores = new int[SCORE_COUNT];
		dates = new String[SCORE_COUNT];
		saveScores(0);
	}

	/** The score at a rank, 0 the best; 0 where there is none. */
	public static int clampScore(int rank)
	{
		return scores[rank];
	}

	/** The best height so far, this one counted. */
	public static int recordBestHeight(int height)
	{
		// Reads the table but stores nothing; addScore does the storing.
		return Math.max(scores[0], height);
	}

	/** A rank list row: the date and the score, or dashes where there is none. */
	public static String getScoreText(int rank)
	{
		return dates[rank] == null ? "----------      -" : dates[rank] + "      " + scores[rank];
	}
}
