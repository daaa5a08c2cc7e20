/*
 * Singleton Handler that shows or hides three full-screen views added to the activity and runs
 * game-center actions, choosing each by an integer message code. The public methods update a shown
 * flag and post a MessageTask through runOnUiThread, which sends the code to this Handler.
 * handleMessage then changes view visibility, shows dialogs or starts activities. init must run
 * before getInstance. The codes are 1, 2 and 13 to show the loading, banner and overlay views, 3,
 * 4 and 14 to hide them, 7 for the promote dialog, 8 for the market, 9 for the leaderboard, 10 to
 * submit a score, and 11 and 12 for game-center calls.
 */
package com.zentelio.birdjump.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.doodlemobile.gamecenter.b.b_2;
import com.doodlemobile.gamecenter.c.o;
import com.alvovel.mobile.DoodleGlobals;
import com.zentelio.birdjump.R;

public final class GameCenterOverlay extends Handler{
	private PromoteDialog promoteDialog;
	
	/**
	 * Requested states, set before the message is handled, so a repeated show or hide call posts
	 * nothing.
	 */
	private boolean loadingShown = false, bannerShown = false, overlayShown = false;
	/**
	 * Passed into the score request built by submitScore.
	 */
	long timestamp = 0;
	boolean loadingFlag = false;
	ProgressDialog progressDialog = null;
	private ScoreSubmitTask submitTask = null;

	private static GameCenterOverlay instance;
	private View loadingView;
	private View bannerView;
	private View overlayView;
	boolean loading = false;
	
	
	private GameCenterOverlay()
	{
		this(null);
	}
	
	private GameCenterOverlay(Activity activity)
	{
		// A null activity falls back to DoodleGlobals.activity.
		Activity context = activity == null ? DoodleGlobals.activity : activity;
		
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		loadingView = inflater.inflate(R.layout.custom_loading, null);
		// Each view fills the content area on top of what is already there, and all of them start
		// hidden below.
		context.addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		bannerView = inflater.inflate(R.layout.banner_view, null);
		context.addContentView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		overlayView = inflater.inflate(R.layout.overlay_view, null);
		context.addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		loadingView.setVisibility(View.GONE);
		bannerView.setVisibility(View.GONE);
		overlayView.setVisibility(View.GONE);
		
		loadingShown = bannerShown = overlayShown = false;
	}

	// sends the request to the game center and maps its result onto the known status codes
	static int submitScore(GameCenterOverlay overlay)
	{
		com.doodlemobile.gamecenter.c.d request = new com.doodlemobile.gamecenter.c.d(DoodleGlobals.activity.getBaseContext(), overlay.timestamp);
		DoodleGlobals.activity.getBaseContext();
		int result = com.doodlemobile.gamecenter.f.b.a(request);
		// A result equal to o.a or o.c is returned as is; any other result becomes o.b.
		return result != o.a ? (o.c == result ? o.c : o.b) : o.a;
	}

	public static GameCenterOverlay getInstance() {
		
		if (instance == null)
		{
			// Thrown when init has not run, or after release.
			throw new RuntimeException("+++: Did you puts <| DoodleHelper.onCreate() |> in your <| Activity.onCreate() |>? ");
		}		
		return instance;
	}
	
	private void postMessage(int message)
	{
		MessageTask messageTask = new MessageTask(this, message);

		// Running on the UI thread means sendEmptyMessage is called from there.
		DoodleGlobals.activity.runOnUiThread(messageTask);
	}

	
	public static void init(Activity activity)
	{
		instance = new GameCenterOverlay(activity);					
	}

	public static void release()
	{
		// After release, getInstance throws until init runs again.
		if (instance != null)
		{
			instance.bannerView = null;
			instance.loadingView = null;
		}
		instance = null;
	}
	
	public final void scheduleTimedMessages()
	{
		DelayedMessagesTask task = new DelayedMessagesTask(this);
				
		DoodleGlobals.activity.runOnUiThread(task);
	}
	
	public final void closeGameCenter()
	{
	    // Sends code 12 at once, without the delay used by scheduleTimedMessages.
	    postMessage(12);
	}
	
	public final void openMarket()
	{
		postMessage(8);
	}

	
	public final void showLoading()
	{
		// The flag is flipped here, so later calls see the new state even before the message is
		// handled.
		if (!loadingShown)
		{
			loadingShown = true;
			postMessage(1);//SHOW_LOADING
		}
	}
	
	public final void hideLoading()
	{
		if (loadingShown)
		{
			loadingShown = false;
			postMessage(3);//HIDE_LOADING
		}
	}
	
	public final void showBanner()
	{
		if (!bannerShown)
		{
			bannerShown = true;
			postMessage(2);//SHOW_BANNER
		}
	}
		
	public final void hideBanner()
	{
		if (bannerShown)
		{
			bannerShown = false;
			postMessage(4);//HIDE_BANNER
		}
	}
		
	public final void showOverlay()
	{
		if (!overlayShown)
		{
			overlayShown = true;
			postMessage(13);//SHOW_OVERLAY
		}
	}
	
	public final void hideOverlay()
	{
		if (overlayShown)
		{
			overlayShown = false;
			postMessage(14);//HIDE_OVERLAY
		}
	}
	
	public final void openLeaderboard()
	{									
		postMessage(9);//OPEN_LEADER_BOARD
	}

	@Override
	public final void handleMessage(Message msg) 
	{
		
		try {
			
		switch (msg.what)
		{
		case 13://SHOW_OVERLAY:
			overlayView.setVisibility(View.VISIBLE);
			overlayView.startAnimation(AnimationUtils.loadAnimation(DoodleGlobals.activity, R.anim.banner_in)); 
			break;
		case 14://HIDE_OVERLAY:
			overlayView.setVisibility(View.GONE);
			break;
			
		case 1://SHOW_LOADING:
			loadingView.setVisibility(View.VISIBLE);
			break;

		case 2://SHOW_BANNER:
			bannerView.setVisibility(View.VISIBLE);
			bannerView.startAnimation(AnimationUtils.loadAnimation(DoodleGlobals.activity, R.anim.banner_in)); 

			break;

		case 3://HIDE_LOADING:
			loadingView.setVisibility(View.GONE);
			break;

		case 4://HIDE_BANNER:
			bannerView.setVisibility(View.GONE);
			break;

			
		 case 7://SHOW_PROMOTE_DIALOG:
			 
			// The dialog is created once and reused on later requests.
			if (promoteDialog == null)
				promoteDialog = new PromoteDialog(DoodleGlobals.activity, R.style.dialog);
			promoteDialog.show();

			break;
		

			
		case 8://OPEN_MARKET:
							
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
	        // The market link is built from the app's own package name; if no activity can open
	        // it, a toast is shown instead.
	        intent.setData(Uri.parse("market://details?id=" + DoodleGlobals.activity.getPackageName()));
	        
	        try
	        {
				DoodleGlobals.activity.startActivity(intent);
			}
	        catch (Exception e)
	        {
	        	Toast.makeText(DoodleGlobals.activity, "Market Not Work", Toast.LENGTH_LONG).show();
			}
	        
			break;

			

		case 9://OPEN_LEADER_BOARD:
			
			intent = new Intent(DoodleGlobals.activity, GameCenterActivity.class);
			
			// Depending on b_2.b(), opens the profile or the leaderboard screen, each with its own
			// request code for the result.
			if (b_2.b())
			{
				intent.putExtra("classname", "com.doodlemobile.gamecenter.ProfileActivity");
			
				DoodleGlobals.activity.startActivityForResult(intent, 100001);
			}
			else
			{
				intent.putExtra("classname", "com.doodlemobile.gamecenter.LeaderBoardActivity");
				
				DoodleGlobals.activity.startActivityForResult(intent, 100002);
			}
			
			break;

		case 10://LOAD_TASK:

			// While loading is true, further code-10 messages start no second submission; the
			// progress dialog is created once and reused.
			if (!loading)
			{
				loading = true;
				if (progressDialog == null)
				{

					progressDialog = new ProgressDialog(DoodleGlobals.activity);
					progressDialog.setMessage("Please wait...");
				}
				
				progressDialog.show();
									
				submitTask = new ScoreSubmitTask(this);
				submitTask.execute();
			}
			
			break;
			
			
		case 11:
			com.doodlemobile.gamecenter.a.f.a(DoodleGlobals.activity);
			break;
			
			
		case 12:

			com.doodlemobile.gamecenter.a.f.b();
			break;
			
		}
		
		// Removing queued messages with the same code drops duplicates: a pending delayed 12 is
		// cancelled once any 12 is handled.
		removeMessages(msg.what);
		} catch (Exception e)
		{
			// Failures from views or game-center calls are printed and not passed on, so the
			// handler keeps running.
			e.printStackTrace();
		}
	}

}
