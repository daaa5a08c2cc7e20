/*
 * Runs GameCenterOverlay.submitScore off the UI thread through AsyncTask. Back on the UI thread it
 * dismisses overlay.progressDialog, clears overlay.loading and shows a short Toast.
 */
package com.zentelio.birdjump.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alvovel.mobile.DoodleGlobals;
import com.doodlemobile.gamecenter.c.o;

/**
 * Submits the score to the game center in the background, then closes the overlay's progress
 * dialog and tells the result.
 */
final class ScoreSubmitTask extends AsyncTask<Void, Void, Integer>
{
	private final GameCenterOverlay overlay;

	ScoreSubmitTask(GameCenterOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		return GameCenterOverlay.submitScore(overlay);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		overlay.progressDialog.dismiss();
		overlay.loading = false;
		// o.a means success and o.c not signed in; any other result reads as failure.
		String text = result == o.a ? "Score submitted" : result == o.c ? "Not signed in" : "Score submission failed";
		Toast.makeText(DoodleGlobals.activity, text, Toast.LENGTH_SHORT).show();
	}
}
