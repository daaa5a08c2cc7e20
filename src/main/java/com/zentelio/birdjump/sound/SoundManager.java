/*
 * Lazily created singleton that ties effects and music together and saves mute and volume settings
 * to the soundFile preferences. loadEffects maps caller constants to loaded effects, which
 * playEffect looks up. playMusic and setMusicMute drive the static MusicPlayer. destroy frees
 * both, and the next getInstance starts over.
 */
package com.zentelio.birdjump.sound;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvovel.mobile.DoodleGlobals;

import java.util.HashMap;

public final class SoundManager 
{
	private SoundEffects effects;
	private float musicVolume;
	private static SoundManager instance;
	private String musicPath = "sound/aa_game_background.ogg";
	private HashMap soundMap;
	private boolean musicMuted;
	private SharedPreferences prefs;
	
	private SoundManager()
	{
		musicVolume = 1;
		effects = new SoundEffects();
		prefs = DoodleGlobals.activity.getSharedPreferences("soundFile", Context.MODE_PRIVATE);
		// Effects start unmuted unless soundMute was saved.
		SoundEffects.unmute();
		SoundEffects.muted = prefs.getBoolean("soundMute", false);
		musicMuted = prefs.getBoolean("musicMute", false);
		effects.setVolume(prefs.getFloat("soundVolume", 1));
		// Defaults to 4 when nothing was saved; the value is applied to the player after each
		// play.
		musicVolume = prefs.getFloat("musicVolume", 4);
		effects.setVolume(5);
		prefs.edit().putFloat("soundVolume", 5).commit();
	}
	
	public static SoundManager getInstance()
	{
		if(instance == null)
			instance = new SoundManager();
		return instance;
	}
	
	public final void setSoundMute(boolean soundMute)
	{
		SoundEffects.muted = soundMute;
		prefs.edit().putBoolean("soundMute", soundMute).commit();
	}
	
	public final boolean isSoundMute()
	{
		// Rereads the saved flag and copies it into the global effects flag before returning.
		SoundEffects.muted = prefs.getBoolean("soundMute", false);
		return SoundEffects.muted;
	}
	
	public final boolean isMusicMute()
	{
		musicMuted = prefs.getBoolean("musicMute", false);
		return musicMuted;
	}
	
	public final void setMusicMute(boolean musicMute)
	{
		musicMuted = musicMute;
		// Stopping first halts the track before the player is freed on mute, and on unmute the
		// remembered track restarts from its beginning.
		MusicPlayer.stop();
		if(musicMute)
			MusicPlayer.release();
		else
		{
			MusicPlayer.play(musicPath);
			MusicPlayer.getPlayer().setVolume(musicVolume, musicVolume);
		}
		prefs.edit().putBoolean("musicMute", musicMute).commit();
	}
	
	public final void loadEffects(int[] constants, String[] paths)
	{
		int length = constants.length;
		// The raw map is keyed by autoboxed ints. paths must be at least as long as constants. A
		// failed load stores null, which playEffect skips.
		soundMap = new HashMap(length);
		for(int index = 0; index < length; index++)
			soundMap.put(constants[index], effects.load("sound/"+paths[index]));
	}
	
	public final void playEffect(int index)
	{
		if(soundMap != null)
			if(!SoundEffects.muted)
			{
				SoundEffect effect = (SoundEffect) soundMap.get(index);
				if(effect != null)
					effect.play();
			}
	}
	
	public final void playMusic(String path)
	{
		if(!musicMuted)
		{
			// Reference comparison. Null replays the remembered path, and any other path becomes
			// the remembered path.
			if(path != musicPath)
			{
				if(path == null)
					path = musicPath;
				else musicPath = path;
			}
			MusicPlayer.stop();
			MusicPlayer.play(path);
			MusicPlayer.getPlayer().setVolume(musicVolume, musicVolume);
		}
	}
	
	public static void destroy()
	{
		if(instance != null)
		{
			try
			{
				instance.effects.release();
				MusicPlayer.stop();
				MusicPlayer.getPlayer().release();
				instance.soundMap.clear();
				instance.effects = null;
				instance.soundMap = null;
			} catch(NullPointerException npe){}
			instance = null;
		}
	}
}
