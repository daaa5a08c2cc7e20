/*
 * Holds one particle's position, velocity, vertical gravity, tint, alpha and scale; a new particle
 * starts white, opaque and full size.
 */
package com.zentelio.birdjump.physics;

public final class Particle {
	
	public Particle(ParticlePool pool)
	{
		this.pool = pool;
		velX = velY = gravY = 0;
		
		red = 1;
		green = 1;
		blue = 1;
		alpha = 1;
		scale = 1;
	}
	
	float posX;
	float posY;
	
	float velX;
	float velY;
	float gravY;
	
	float red;
	float green;
	float blue;
	float alpha;
	
	float scale;
	
	private ParticlePool pool;	

}
