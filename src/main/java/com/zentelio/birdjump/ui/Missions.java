/*
 * Builds the fixed mission tables once in a static block and shows one level's mission through a
 * single lazily made TextLayout: showMission sets the text and render draws it. meetsRequirement
 * checks a game's obstacleCounts against an adventure level's row.
 */
package com.zentelio.birdjump.ui;

import com.alvovel.mobile.font.Alignment;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.font.TextLayout;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.scene.LevelManager;

/**
 * The missions of the homing and adventure modes and the text that shows one before a level.
 */
public final class Missions
{
	private static final String[] REQUIREMENT_NAMES = {"Reach the height of", "Eat worms:", "Shoot monsters:",
			"Collect balloons:", "Get elastic ropes:"};

	/**
	 * table[0][level][0]: a homing level's target height, levels 0 to 9. table[1][level]: an
	 * adventure level's requirements in LevelManager.obstacleCounts' order (height, worms eaten,
	 * monsters shot, balloons, elastic ropes), levels 0 to 19, each asking a little more.
	 */
	public static int[][][] table = new int[2][][];

	static
	{
		table[0] = new int[10][];
		for (int level = 0; level < 10; level++)
		{
			// Level 3, for example, needs 300 + 200·3 = 900.
			table[0][level] = new int[] {300 + 200 * level};
		}
		table[1] = new int[20][];
		for (int level = 0; level < 20; level++)
		{
			// Level 7 asks for height 900, 2 worms, 3 monsters, 1 balloon and 1 elastic rope;
			// level 0 asks only for height 200.
			table[1][level] = new int[] {200 + 100 * level, level / 3, level / 2, level / 4, level / 5};
		}
	}

	private static Missions instance;
	private final TextLayout text;

	private Missions()
	{
		text = new TextLayout("MISSION", FontManager.getInstance().getFont(26, true, "font/comicbd.ttf"));
		text.setAlignment(Alignment.CENTER);
		text.setWrapWidth(480);
	}

	public static Missions getInstance()
	{
		if (instance == null)
		{
			instance = new Missions();
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	/** Builds the text of a level's mission; the infinite mode (2) has none. */
	public final void showMission(int mode, int level)
	{
		// Any mode but 0 or 1 leaves the text empty.
		String mission = "";
		if (mode == 0)
		{
			// Levels are 0-based here and shown counting from 1.
			mission = "HOMING " + (level + 1) + "\n\nFly home to the nest\nat the height of " + table[0][level][0];
		}
		else if (mode == 1)
		{
			mission = "ADVENTURE " + (level + 1) + "\n";
			for (int i = 0; i < REQUIREMENT_NAMES.length; i++)
			{
				// Requirements of 0 are left out, so early levels list only the height.
				if (table[1][level][i] > 0)
				{
					mission += "\n" + REQUIREMENT_NAMES[i] + " " + table[1][level][i];
				}
			}
		}
		text.setText(mission);
	}

	/** Draws the mission text over the mission panel. */
	public final void render(SpriteBatch batch)
	{
		text.draw(batch, 0, 200);
	}

	/** True when the game has met every requirement of the adventure level. */
	public final boolean meetsRequirement(LevelManager model, int level)
	{
		// Loops over obstacleCounts, so that array must hold no more entries than a row's five;
		// every count must reach its target.
		for (int i = 0; i < model.obstacleCounts.length; i++)
		{
			if (model.obstacleCounts[i] < table[1][level][i])
			{
				return false;
			}
		}
		return true;
	}
}
