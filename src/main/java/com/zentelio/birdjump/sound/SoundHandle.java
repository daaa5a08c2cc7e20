/*
 * Records a playing stream's id, volume, paused flag and rate, starting unpaused at rate 1.
 */
package com.zentelio.birdjump.sound;

public final class SoundHandle 
{
	private int streamId;
	private boolean paused;
	private float volume;
	private float rate;
	
	public SoundHandle(int streamId, float volume)
	{
		this.streamId = streamId;
		paused = false;
		this.volume = volume;
		this.rate = 1;
	}

}
