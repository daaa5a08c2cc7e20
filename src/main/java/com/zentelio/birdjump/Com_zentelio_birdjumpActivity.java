/*
 * Sets up the game activity: onCreate configures rendering settings, the screen manager, a loading
 * screen, saved game settings, the game center overlay and its timed messages. Music follows
 * window focus. It starts when focus is gained, or on resume if the window is already focused, and
 * it is released on pause or when focus is lost. onStart and onStop open and close analytics
 * sessions, and onDestroy tears down the sound manager.
 */
package com.zentelio.birdjump;

import android.os.Bundle;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.flurry.android.FlurryAgent;
import com.alvovel.mobile.DoodleActivity;
import com.alvovel.mobile.DoodleSettings;
import com.alvovel.mobile.TaskQueue;
import com.zentelio.birdjump.sound.MusicPlayer;
import com.zentelio.birdjump.sound.SoundManager;
import com.zentelio.birdjump.ui.GameCenterOverlay;
import com.zentelio.birdjump.ui.GameSettings;

public class Com_zentelio_birdjumpActivity extends DoodleActivity
{
  /**
   * Holds the last reported window focus; onResume reads it so music restarts only when the window
   * already has focus.
   */
  private boolean windowFocused = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    DoodleSettings settings = new DoodleSettings();
    settings.antiAliasing = true;
    settings.antiAliasing = false;
    
    settings.depthTest = true;
    initialize(new GameScreenManager(), settings);
    setListener(new LoadingScreen());
    TaskQueue.setIdleTimeout();
    
    GameSettings.load( this );
    
    DoodleMobileSettings.init(this);
    DoodleMobileAnaylise.init( this );
    
    GameCenterOverlay.init( this );
    GameCenterOverlay.getInstance().scheduleTimedMessages();
  }
  
  @Override
  public void onDestroy()
  {
    SoundManager.destroy();
    super.onDestroy();
  }
  
  @Override
  public void onPause()
  {
    MusicPlayer.release();
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    if (windowFocused)
    {
      SoundManager.getInstance().playMusic(null);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // Exceptions from the analytics session calls are caught and dropped, so a failure there
    // cannot abort the lifecycle callback.
    try {
      DoodleMobile.onStart( this );
      FlurryAgent.onStartSession( getBaseContext(), "YOUR_FLURRY_API_KEY" );
    } catch (Exception e) {}
  }
  
  @Override
  public void onStop()
  {
    try {
      DoodleMobileAnaylise.onStop();
      FlurryAgent.onEndSession( this );
    } catch (Exception e) {}
    super.onStop();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged( hasFocus );

    windowFocused = hasFocus;
    
    if ( windowFocused )
    {
      SoundManager.getInstance().playMusic(null);
    }
    else
    {
      MusicPlayer.release();
    }
  }
}
