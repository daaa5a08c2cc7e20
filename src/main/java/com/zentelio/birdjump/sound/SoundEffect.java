/*
 * Wraps one loaded SoundPool sound and plays it through SoundEffects.instance, which must already
 * be constructed.
 */
package com.zentelio.birdjump.sound;

public final class SoundEffect 
{
	private int soundId;
	private int streamId;
	private SoundHandle handle;
	
	public SoundEffect(int soundId)
	{
		this.soundId = soundId;
	}
	
	public final SoundHandle play()
	{
		if(SoundEffects.muted)
			return null;
		else
		{
			// Plays at the same volume on both channels, with priority 1, no looping and normal
			// rate; a stream id of 0 means playback failed and gives null.
			streamId = SoundEffects.instance.getPool().play(soundId, SoundEffects.instance.getVolume(), SoundEffects.instance.getVolume(), 1, 0, 1);
			if(streamId != 0)
			handle = new SoundHandle(streamId, SoundEffects.instance.getVolume());
			else return null;
			return handle;
		}
	}

	public final void unload()
	{
		SoundEffects.instance.getPool().unload(soundId);
	}
}
