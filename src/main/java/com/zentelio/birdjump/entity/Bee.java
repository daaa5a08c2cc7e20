/*
 * An enemy sprite that rests at its spawn point, playing one animation, until launch() sets a
 * downward speed of 40. After that, update() adds gravity times LevelManager.deltaTime to velocity
 * and moves position by the result. reset() returns a reused bee to rest and clears launched.
 * Bounds are recomputed from position on every update in both states.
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
public final class Bee extends MovingSprite
{
    public boolean launched;
    public Bee next;
    private Animation atlas;
    private FrameCursor animation;

    public Bee(float x, float y)
    {
        super(x, y, 32, 35);
        launched = false;
        next = null;
        atlas = Animation.loadAnimation(R.xml.bee_anim);
        animation = atlas.createCursor();
        this.reset(x, y);
    }

    public final void launch()
    {
        launched = true;
        // Vertical speed is set outright, and velocity.x stays as it was, which is 0 after
        // reset().
        velocity.y = 40;
    }

    public final void reset(float x, float y)
    {
        animation.setAction(R.string.anim_bee);
        position.set(x, y);
        velocity.set(0, 0);
        bounds.x = x - 32;
        bounds.y = y - 35;
        launched = false;
    }

    @Override
    public final void update(long elapsedTime)
    {
    	// The animation advances by a random step from MathUtils.randomInclusive(40) rather than
    	// by elapsedTime, so its pace varies from call to call.
    	animation.update((long) MathUtils.randomInclusive(40));
        if (launched)
        {
            velocity.translate(LevelManager.gravity.x * LevelManager.deltaTime,
                    LevelManager.gravity.y * LevelManager.deltaTime);
            position.translate(velocity.x * LevelManager.deltaTime, velocity.y * LevelManager.deltaTime);
            bounds.x = position.x - 32;
            bounds.y = position.y - 35;
        }
        else
        {
            // One whole step per call, not scaled by time; velocity is 0 after reset.
            position.add(velocity);
            bounds.x = position.x - 32;
            bounds.y = position.y - 35;
        }
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }

}
