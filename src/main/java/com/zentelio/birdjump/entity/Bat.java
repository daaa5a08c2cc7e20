/*
 * A patrolling enemy that bounces between the walls at x 0 and 480, moving one velocity step per
 * update and not scaled by time, until launch() gives it a downward speed of 40 and update()
 * switches to time-scaled falling. reset() readies a reused bat for patrol. update() keeps bounds
 * tied to position after every move, and draw() renders the current frame at position.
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
 * Patrols across the 480-wide area until launch(), then falls under gravity scaled by
 * LevelManager.deltaTime.
 */
public final class Bat extends MovingSprite
{
    public Bat next;
    public boolean launched;
    private Animation atlas;
    private FrameCursor animation;

    public Bat(float x, float y)
    {
        super(x, y, 25, 15);
        next = null;
        launched = false;
        atlas = Animation.loadAnimation(R.xml.bat_anim);
        animation = atlas.createCursor();
        this.reset(x, y);
    }

    public final void launch()
    {
        launched = true;
        // Only the vertical speed is replaced. The patrol speed in x is kept, so the bat keeps
        // drifting sideways while it falls.
        velocity.y = 40;
    }
    
    public final void reset(float x, float y)
    {
        position.set(x, y);
        if (MathUtils.randomBoolean())
        {
            // Random starting direction at MovingPlatform.speed; the animation is set to match.
            velocity.set(MovingPlatform.speed, 0);
            animation.setAction(R.string.anim_bat_right);
        }
        else
        {
            velocity.set(-MovingPlatform.speed, 0);
            animation.setAction(R.string.anim_bat_left);
        }
        bounds.x = position.x - 25;
        bounds.y = position.y - 15;
        launched = false;
    }

    @Override
    public final void update(long elapsedTime)
    {
        animation.update(elapsedTime);
        if (launched)
        {
            velocity.translate(LevelManager.gravity.x * LevelManager.deltaTime,
                    LevelManager.gravity.y * LevelManager.deltaTime);
            position.translate(velocity.x * LevelManager.deltaTime, velocity.y * LevelManager.deltaTime);
            bounds.x = position.x - 25;
            bounds.y = position.y - 15 + 8;
        }
        else
        {
            position.add(velocity);
            // Each wall test also checks the direction of travel, so a bat already past an edge is
            // turned once and is not flipped back on the next update while still outside. At x 20
            // moving left, 20 - 25 < 0 turns it right.
            if ((velocity.x < 0) && (position.x - 25 < 0))
            {
                velocity.x *= -1;
            }
            if ((velocity.x > 0) && (position.x + 25 > 480))
            {
                velocity.x *= -1;
            }

            // getAction() is compared first, so setAction() runs only when the direction has just
            // changed and not on every patrol step.
            if (velocity.x < 0 && animation.getAction() != R.string.anim_bat_left)
            {
                animation.setAction(R.string.anim_bat_left);
            }
            if (velocity.x > 0 && animation.getAction() != R.string.anim_bat_right)
            {
                animation.setAction(R.string.anim_bat_right);
            }
            
            // Bounds are rebuilt here with the same 8-unit downward shift as the launched branch,
            // while reset() places them without it.
            bounds.x = position.x - 25;
            bounds.y = position.y - 15 + 8;
        }
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }
}
