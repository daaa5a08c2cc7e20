/*
 * Posted to the UI thread from GameScreenManager's key handling; running it finishes the game
 * activity.
 */
package com.zentelio.birdjump;

import com.alvovel.mobile.DoodleGlobals;

final class ExitRunnable implements Runnable
{
	private GameScreenManager screen;

	ExitRunnable(GameScreenManager screen)
	{
		this.screen = screen;
	}

	@Override
	public final void run()
	{
		DoodleGlobals.activity.finish();
	}
}
