/*
 * Keeps a fixed array of reusable particles whose first activeCount slots are live. spawn takes
 * the slot at activeCount, update moves and culls the live ones, and draw renders them with one
 * shared texture. A culled particle is swapped to the end of the live range, so particle order is
 * not kept. setTexture must run before draw, because draw reads the texture's size and halfWidth
 * and halfHeight come from it.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;

final public class ParticlePool{
	
	private Particle[] particles;
	public float fadeRate = 0f;
	private float shrinkRate = 0f;
	
	private float halfWidth = 0, halfHeight = 0;
	public int activeCount = 0;
	private Texture texture;
	
	public ParticlePool(int capacity)
	{
		particles = new Particle[capacity];
		
		for (int i=0; i<capacity; ++i)
			particles[i] = new Particle(this);
		
		activeCount = 0;
	}
	
	/**
	 * Returns null when every slot is live; otherwise it resets the slot at activeCount and grows
	 * the live range by one.
	 */
	public final Particle spawn(float x, float y, float velX, float velY, float gravityY)
	{
		Particle p = null;
		
		if (activeCount < particles.length)
		{
			p = particles[activeCount];
			
			if (p == null)
			{
				p = new Particle(this);
				particles[activeCount] = p;
			}
			
			activeCount++;
		}
		
		if (p != null)
		{
			p.posX = x;
			p.posY = y;
			
			p.velX = velX;
			p.velY = velY;
			
			p.gravY = gravityY;
			
			p.red = p.green = p.blue = p.alpha = p.scale = 1;
			
		}
		
		return p;
	}
	
	public final void update(long dt, float floor)
	{
		// Time is a hundredth of dt: dt 50 gives 0.5, so a velX of 4 moves the particle 2 units.
		float time = dt*0.01f;
				
		for (int i=0; i<activeCount; ++i)
		{			
			Particle p = particles[i];
			
			p.velY += p.gravY*time;
						
			p.posX += p.velX*time;
			p.posY += p.velY*time;

			// Fade and shrink are applied once per call and are not scaled by time.
			p.alpha -= fadeRate;
			p.scale -= shrinkRate;

			// A particle dies when it has shrunk or faded below zero, left the 0 to 480 horizontal
			// range, or dropped below floor.
			if (p.scale < 0 || p.posX < 0 || p.posX > 480 || p.posY > floor || p.alpha < 0)
			{
				//remove from active
				if (activeCount <= 1)
				{
					activeCount = 0;
				}
				else
				{
					Particle swap = particles[i];

					particles[i] = particles[activeCount-1];
					particles[activeCount-1] = swap;
					
					activeCount--;
				}
				
				// Stepping i back rechecks the particle just swapped into slot i; when the last
				// one dies, activeCount becomes 0 and the loop ends.
				--i;
			}			
		}	
	}
	
	public final void draw(SpriteBatch g)
	{
		g.begin();
		
		for (int i=0; i<activeCount; ++i)
		{			
			Particle p = particles[i];
			
			g.setColor(p.red, p.green, p.blue, p.alpha);
			// The image is centred on the particle's position and scaled about it.
			g.draw(texture, p.posX-halfWidth*p.scale, p.posY-halfHeight*p.scale, texture.getImageWidth()*p.scale, texture.getImageHeight()*p.scale);
		}
		
		g.end();
	}

	public final void setTexture(Texture texture) {
		this.texture = texture;
		
		// The shift halves and truncates, so a width of 33 gives 16.
		halfWidth = (texture.getImageWidth()>>1);
		halfHeight = (texture.getImageHeight()>>1);
	}	
}
