/*
 * An obstacle sprite that plays its animation in place. startVanish() only sets a flag, after
 * which each update() accumulates gravity into velocity and moves position, both scaled by
 * LevelManager.deltaTime. reset() puts a reused ghost back in place, its animation restarted and
 * vanishing cleared.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.scene.LevelManager;
import com.zentelio.birdjump.physics.MovingSprite;

/**
 * Stays still until startVanish(), then drifts under gravity scaled by LevelManager.deltaTime.
 */
public final class Ghost extends MovingSprite
{
    public boolean vanishing;
    public Ghost next;
    private Animation atlas;
    private FrameCursor animation;

    public Ghost(float x, float y)
    {
        super(x, y, 50, 40);
        vanishing = false;
        next = null;
        atlas = Animation.loadAnimation(R.xml.ghost_anim);
        animation = atlas.createCursor();
        this.reset(x, y);
    }

    public final void startVanish()
    {
        // The animation is left unchanged, so the ghost keeps the same action while it drifts.
        vanishing = true;
    }

    public final void reset(float x, float y)
    {
        position.set(x, y);
        // A pooled ghost starts its next vanish from rest.
        velocity.set(0, 0);
        bounds.x = position.x - 50;
        bounds.y = position.y - 40;
        animation.setAction(R.string.anim_ghost);
        vanishing = false;
    }

    @Override
    public final void update(long elapsedTime)
    {
        animation.update(elapsedTime);
        if (vanishing)
        {
            velocity.translate(LevelManager.gravity.x * LevelManager.deltaTime, 
                    LevelManager.gravity.y * LevelManager.deltaTime);
            position.translate(velocity.x * LevelManager.deltaTime, velocity.y * LevelManager.deltaTime);
            bounds.x = position.x - 50;
            bounds.y = position.y - 40;
        }
        else
        {
            // Bounds are recomputed even while the ghost is still, so they follow position if
            // other code moves it between updates.
            bounds.x = position.x - 50;
            bounds.y = position.y - 40;
        }
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }
}
