/*
 * A platform drawn from one texture that stays put unless setMode(1) sends it sliding left and
 * right inside the 480-wide area. reset() clears position, velocity and distance travelled for
 * reuse. update() moves it one velocity step per call, not scaled by time, and does nothing at all
 * while stopped is set.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.physics.MovingSprite;

/**
 * Call setMode() after reset(): range depends on position.x, and any mode other than 1 leaves
 * velocity.x at 0.
 */
public final class BrokenPlatform extends MovingSprite
{
    private int mode;
    public BrokenPlatform next;
    public boolean stopped;
    private float travelled;
    private float range;
    private Texture image;

    public BrokenPlatform(float x, float y)
    {
        super(x, y, 42, 9);
        stopped = false;
        
        this.image = AnimationCache.getInstance().getTextureByName("platform_miss.png");
       
        this.reset(x, y);
    }

    public final void reset(float x, float y)
    {
        travelled = 0;
        position.set(x, y);
        velocity.set(0, 0);
        bounds.x = position.x - 42;
        bounds.y = position.y - 9;
        stopped = false;
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
        // mode 1 moves the platform horizontally
        if (mode == 1)
        {
            if (MathUtils.randomBoolean())
            {
                velocity.x = MovingPlatform.speed;
            }
            else
            {
                velocity.x = -MovingPlatform.speed;
            }
            if (MathUtils.randomFloat() < 0.2f)
            {
                // Range is 200 plus a random share of the larger gap to an edge, less 42. At x 100
                // the larger gap is 380, so range falls between 200 and 538.
                range = 200 + (MathUtils.randomFloat() * (((position.x < 480 - position.x ? 480 - position.x : position.x) - 42)));
            }
            else
            {
                range = 960;
            }
        }
    }

    @Override
    public final void update(long elapsedTime)
    {
        if (stopped == false)
        {
            position.translate(velocity.x, velocity.y);
            bounds.x = position.x - 42;
            bounds.y = position.y - 9;
            if (mode == 1)
            {
                travelled += velocity.x;
                // travelled is signed and is not cleared on a turn. After passing +range the
                // platform runs back through its start toward -range, so it swings over about
                // twice range around the start. The 960 default leaves all turning to the walls.
                if (position.x < 42 || position.x + 42 > 480 || Math.abs(travelled) > range)
                {
                    velocity.x *= -1;
                }
            }
        }
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        batch.draw(image, position.x - 42, position.y - 9);
    }
}
