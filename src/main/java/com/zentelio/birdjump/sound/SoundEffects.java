/*
 * Owns the SoundPool that loads and plays short effects, and holds up to 50 loaded sounds in fixed
 * slots. Constructing it publishes the object in the static instance field, which SoundEffect
 * reads for the pool and the volume. The static muted flag is checked globally by
 * SoundEffect.play.
 */
package com.zentelio.birdjump.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alvovel.mobile.DoodleGlobals;

public final class SoundEffects 
{
	private SoundPool pool;
	private SoundEffect[] sounds;
	private float volume;
	public static SoundEffects instance;
	public static boolean muted = false;
	private int freeSlot, index;
	
	public SoundEffects()
	{
		instance = this;
		sounds = new SoundEffect[50];
		// No more than 8 streams can play at the same time.
		pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		volume = 1;
	}
	
	public static void unmute()
	{
		muted = false;
	}
	
	public final SoundEffect load(String soundPath)
	{
		try 
		{
			AssetFileDescriptor fd = DoodleGlobals.activity.getAssets().openFd(soundPath);
			int soundId = pool.load(fd, 0);
			// The pool keeps its own copy of the descriptor.
			fd.close();
			SoundEffect sound = new SoundEffect(soundId);
			freeSlot = -1;
			// picks the last empty slot
			for (index = 0; index < 50; index++) 
				if (sounds[index] == null) 
					freeSlot = index;
			// When all 50 slots are taken, the pool still holds the loaded sound, but the caller
			// gets null.
			if (freeSlot == -1)
				sound = null;
			else 
				sounds[freeSlot] = sound;
			return sound;
		} catch (Exception e) {e.printStackTrace(); return null;} 
	}
	
	public final void setVolume(float volume)
	{
		this.volume = volume;
	}
	
	public final void release()
	{
		try 
		{
			for(index = 0; index < 8; index++)
				if(sounds[index] != null)
					sounds[index].unload();
			pool.release();
		} catch (Exception e) {}
		// From here on, getPool returns null, so any SoundEffect play or unload call would fail.
		pool = null;
	}
	
	public final SoundPool getPool(){return pool;}
	public final float getVolume(){return volume;}
}
