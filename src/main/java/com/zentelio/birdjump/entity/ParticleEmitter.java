/*
 * Keeps a fixed pool of 100 particles, allocated once, whose first count entries are live.
 * updateParticles() moves and fades each live particle and drops dead ones. render() draws the
 * live ones centred and scaled between batch.begin() and batch.end(). setTexture() must run before
 * render().
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;

public final class ParticleEmitter
{
    private static final int MAX_PARTICLES = 100;
    
    public float gravity;
    private Texture texture;
    private float halfWidth;
    private float halfHeight;
    public int count;
    public Particle[] particles;

    public ParticleEmitter()
    {
        halfWidth = 0;
        halfHeight = 0;
        count = 0;
        particles = new Particle[MAX_PARTICLES];
        for (int i = 0; i < MAX_PARTICLES; i++)
        {
            particles[i] = new Particle(this);
        }
        count = 0;
    }

    public final void updateParticles()
    {
        for (int i = 0; i < count; i++)
        {
            Particle particle = particles[i];
            particle.x += particle.velocityX;
            particle.y += particle.velocityY;
            particle.red -= gravity;
            particle.green -= gravity;
            particle.blue -= gravity;
            particle.life -= gravity;
            // A particle dies when it leaves x 0 to 480, passes y 800 or has negative life. With
            // gravity 0.25, life reaches 0 after four updates, and the particle is dropped on the
            // fifth.
            if (particle.x < 0 || particle.x > 480 || particle.y > 800 || particle.life < 0)
            {
                if (count <= 1)
                {
                    count = 0;
                }
                else
                {
                    Particle temp = particles[i];
                    particles[i] = particles[count - 1];
                    particles[count - 1] = temp;
                    count--;
                }
                // i is stepped back so the particle just swapped in from the end, not yet updated
                // in this pass, is handled at the same index. When count was 1, the loop then ends
                // with no particles live.
                i--;
            }
        }
    }

    public final void render(SpriteBatch batch)
    {
        batch.begin();
        for (int i = 0; i < count; i++)
        {
            Particle particle = particles[i];
            batch.setColor(particle.red, particle.green, particle.blue, particle.life);
            batch.draw(texture, particle.x - halfWidth * particle.scale, particle.y - halfHeight * particle.scale, texture.getImageWidth() * particle.scale, texture.getImageHeight() * particle.scale);
        }
        batch.end();
    }

    public final void setTexture(Texture texture)
    {
        this.texture = texture;
        // Halving is integer, so a 33-pixel-wide texture gives a halfWidth of 16.
        halfWidth = texture.getImageWidth() >> 1;
        halfHeight = texture.getImageHeight() >> 1;
    }
}
