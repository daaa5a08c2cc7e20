/*
 * Plays one looping background track from the app's assets through a single shared MediaPlayer.
 * play creates the player on first use. release drops it, so the next play builds a fresh one.
 * stop halts playback but keeps the player for reuse.
 */
package com.zentelio.birdjump.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alvovel.mobile.DoodleGlobals;

import java.io.IOException;

public final class MusicPlayer 
{
	private static MediaPlayer player;
	private static boolean muted = false;
	
	public static void release()
	{
		if(player != null)
			player.release();
		player = null;
	}
	
	public static void play(String soundPath)
	{
		if(player == null)
			player = new MediaPlayer();
		AssetFileDescriptor file;
		try 
		{
			file = DoodleGlobals.activity.getAssets().openFd(soundPath);
		} catch (Exception e) {e.printStackTrace(); return;}
		try 
		{
			// reset returns a reused player to its idle state so that a new data source can be
			// set.
			player.reset();
			player.setLooping(true);
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			file.close();
		} catch (IOException e) {e.printStackTrace(); return;} 
			catch (IllegalStateException e) {e.printStackTrace(); return;}
		try
		{
			// Any failure before this point returns before start, so the track stays silent.
			player.prepare();
		} catch (Exception e){e.printStackTrace(); return;}
		
		player.start();
	}
	
	public static void stop()
	{
		if(player != null)
			try
			{
				player.stop();
			} catch (Exception e) {}
	}
	
	public static MediaPlayer getPlayer(){return player;}

}
