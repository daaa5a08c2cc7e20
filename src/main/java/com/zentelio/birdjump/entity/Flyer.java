/*
 * A flying enemy that patrols between x 0 and 480 until launch() sets a downward speed of 20 and
 * switches update() to falling under gravity scaled by LevelManager.deltaTime. Alongside its
 * bounds it keeps a 50 by 30 hitbox whose bottom edge meets the top of the bounds, moved with them
 * on every reset() and update(). While patrolling, the animation follows the direction of travel,
 * and launch() switches it to the straight action.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.geom.Rect2;
import com.zentelio.birdjump.scene.LevelManager;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Flyer extends MovingSprite
{
    public Flyer next;
    public boolean launched;
    private Animation atlas;
    private FrameCursor animation;
    public Rect2 hitbox;

    public Flyer(float x, float y)
    {
        super(x, y, 25, 15);
        next = null;
        launched = false;
        atlas = Animation.loadAnimation(R.xml.fly_anim);
        animation = atlas.createCursor();
        hitbox = new Rect2(0, 0, 50, 30);
        this.reset(x, y);
    }

    public final void launch()
    {
        launched = true;
        // Only y is set, so the patrol speed in x carries on during the fall.
        velocity.y = 20;
        animation.setAction(R.string.anim_fly_flying_straight);
    }

    public final void reset(float x, float y)
    {
        position.set(x, y);
        if (MathUtils.randomBoolean())
        {
            // Patrol speed is 1 plus MathUtils.randomFloat(), so flyers differ in speed. The sign
            // picks the direction and the matching animation.
            velocity.set(1 + MathUtils.randomFloat(), 0);
            animation.setAction(R.string.anim_fly_flying_right);
        }
        else
        {
            velocity.set(-1 - MathUtils.randomFloat(), 0);
            animation.setAction(R.string.anim_fly_flying_left);
        }
        bounds.x = position.x - 25;
        bounds.y = position.y - 15;
        hitbox.x = bounds.x;
        hitbox.y = bounds.y - 30;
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
            // Once launched the bounds stay 15 above position.y, as reset() puts them, with the
            // hitbox 30 above the bounds.
            bounds.y = position.y - 15;
            hitbox.x = bounds.x;
            hitbox.y = bounds.y - 30;
        }
        else
        {
            position.add(velocity);
            // Each wall test also checks the direction, so a flyer already outside an edge is
            // turned once rather than flipped back and forth on each update.
            if ((velocity.x < 0) && (position.x - 25 < 0))
            {
                velocity.x *= -1;
            }
            if ((velocity.x > 0) && (position.x + 25 > 480))
            {
                velocity.x *= -1;
            }
            if (velocity.x < 0 && animation.getAction() != R.string.anim_fly_flying_left)
            {
                animation.setAction(R.string.anim_fly_flying_left);
            }
            if (velocity.x > 0 && animation.getAction() != R.string.anim_fly_flying_right)
            {
                animation.setAction(R.string.anim_fly_flying_right);
            }
            bounds.x = position.x - 25;
            // While patrolling, the bounds ride 3 higher than in reset() and the launched branch.
            // At position.y 200 they start at 182 instead of 185, and the hitbox starts at 152.
            bounds.y = position.y - 15 - 3;
            hitbox.x = bounds.x;
            hitbox.y = bounds.y - 30;
        }
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }
}
