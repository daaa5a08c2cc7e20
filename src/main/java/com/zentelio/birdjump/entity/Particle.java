/*
 * One pooled particle whose package-private fields ParticleEmitter reads and changes directly.
 * spawn() reuses it: it is placed at the given point, moves -5 in x and 10 in y per update, and
 * starts white at full alpha and scale 1.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.util.MathUtils;

public final class Particle
{
    float x;
    float y;
    float velocityX;
    float velocityY;
    private long randomOffset;
    private ParticleEmitter emitter;
    float red;
    float green;
    float blue;
    float life;
    float scale;

    public Particle(ParticleEmitter emitter)
    {
        this.emitter = emitter;
        red = 1;
        green = 1;
        blue = 1;
        life = 1;
        scale = 1;
    }

    public final void spawn(float x, float y)
    {
        this.x = x;
        this.y = y;
        velocityX = -5;
        velocityY = 10;
        red = 1;
        green = 1;
        blue = 1;
        life = 1;
        randomOffset = MathUtils.randomInclusive(1000);
        scale = 1;
    }
}
