/*
 * Drives one enemy in two phases: before launch() it adds velocity once per update, and after it,
 * gravity feeds velocity and velocity feeds position, both scaled by LevelManager.deltaTime.
 * reset() places it, zeroes velocity, picks the animation by side and clears launched, so
 * ObjectPools can hand an Orc out again. On every path the bounds corner is kept 40 below
 * position.x and 60 below position.y.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.scene.LevelManager;
import com.zentelio.birdjump.physics.MovingSprite;

/**
 * Moves one velocity step per update until launch(), then falls under gravity scaled by
 * LevelManager.deltaTime.
 */
public final class Orc extends MovingSprite
{
    public Orc next;
    public boolean launched;
    private Animation atlas;
    private FrameCursor animation;

    public Orc(float x, float y)
    {
        super(x, y, 40, 60);
        next = null;
        launched = false;
        // Each Orc loads its own Animation and cursor; pooling reuses them rather than loading
        // again.
        atlas = Animation.loadAnimation(R.xml.enemy2_anim);
        animation = atlas.createCursor();
        this.reset(x, y);
    }
    
    public final void launch()
    {
        launched = true;
        // Downward launch speed; x keeps its value, 0 after reset.
        velocity.y = 40;
    }

    public final void reset(float x, float y)
    {
        position.set(x, y);
        velocity.set(0, 0);
        // 240 is the middle of the 480-wide area; the side picks the animation.
        if (x > 240)
        {
            animation.setAction(R.string.anim_orc_tocenter);
        }
        else
        {
            animation.setAction(R.string.anim_orc_toleft);
        }
        bounds.x = position.x - 40;
        bounds.y = position.y - 60;
        // Clearing launched here means a reused Orc starts in the unlaunched phase.
        launched = false;
    }

    @Override
    public final void update(long elapsedTime)
    {
        // The animation advances by a random 0..40 ms, not by elapsedTime, so its pace varies on
        // purpose.
        animation.update((long) MathUtils.randomInclusive(40));
        if (launched)
        {
            // Velocity changes before position, so this step already moves at the new speed: with
            // velocity.y 40, gravity.y g and deltaTime d, position.y moves by (40 + g·d)·d.
            velocity.translate(LevelManager.gravity.x * LevelManager.deltaTime,
                    LevelManager.gravity.y * LevelManager.deltaTime);
            position.translate(velocity.x * LevelManager.deltaTime, velocity.y * LevelManager.deltaTime);
            bounds.x = position.x - 40;
            bounds.y = position.y - 60;
        }
        else
        {
            // One whole step per call, not scaled by time; with velocity at 0 from reset it stays
            // still.
            position.add(velocity);
            bounds.x = position.x - 40;
            bounds.y = position.y - 60;
        }
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }
}
