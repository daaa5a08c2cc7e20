/*
 * An animated platform that slides inside the 480-wide area after setMode(1), moving at
 * MovingPlatform.speed in a random direction over a random travel range. update() moves it one
 * velocity step per call, not scaled by time. Unless stopped, it turns at the walls or once the
 * signed distance travelled passes the range. The animation advances on every update in both
 * branches.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.physics.MovingSprite;

/**
 * Call setMode() after reset(): range depends on position.x, and any mode other than 1 leaves
 * velocity.x at 0.
 */
public final class MovingPlatform2 extends MovingSprite
{
    private int mode;
    public MovingPlatform2 next;
    public boolean stopped;
    private float travelled;
    private float range;
    private Animation atlas;
    private FrameCursor animation;

    public MovingPlatform2(float x, float y)
    {
        super(x, y, 42, 9);
        stopped = false;
        atlas = Animation.loadAnimation(R.xml.platform2_anim);
        animation = atlas.createCursor();
        animation.setAction(R.string.anim_moving_platform_2);
        this.reset(x, y);
    }

    public final void reset(float x, float y)
    {
        animation.setAction(R.string.anim_moving_platform_2);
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
                // Range is 200 plus a random share of the larger gap to an edge, less 42. At x 400
                // the larger gap is 400, so range lies between 200 and 558.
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
        if (stopped)
        {
            // A stopped platform still moves by velocity but is never turned at edges or by
            // range.
            position.translate(velocity.x, velocity.y);
            bounds.x = position.x - 42;
            bounds.y = position.y - 9;
        }
        else
        {
            position.translate(velocity.x, velocity.y);
            bounds.x = position.x - 42;
            bounds.y = position.y - 9;
            if (mode == 1)
            {
                // travelled keeps its sign across turns, so the platform swings from about +range
                // back to -range around its start. With range 960 the walls do all the turning.
                travelled += velocity.x;
                if (position.x < 42 || position.x + 42 > 480 || Math.abs(travelled) > range)
                {
                    velocity.x *= -1;
                }
            }
        }
        animation.update(elapsedTime);
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }
}
