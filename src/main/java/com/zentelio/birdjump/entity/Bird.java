/*
 * The player bird, with two modes. In the scripted mode update() only advances the wing animation
 * and leaves position alone. jump() switches to the physics mode, where update() applies gravity.y
 * over elapsedTime measured in tenths of a second. Body and wings are two cursors on one atlas,
 * drawn separately with the wings 67 below the body. reset() returns the bird to the scripted
 * mode, and markHit() and resetWings() change only the wing action.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.scene.LevelManager;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Bird extends MovingSprite
{
    private static final int STATE_SCRIPTED = 0;
    private static final int STATE_PHYSICS = 1;

    public boolean hit;
    public boolean released;
    private int state;
    private float rotation;
    private float spinSpeed;
    public Bird partner;

    private Animation atlas;
    private FrameCursor bodyImage;
    private FrameCursor wingImage;

    public Bird(float x, float y)
    {
        super(x, y, 25, 40);
        hit = false;
        released = false;
        rotation = 0;
        partner = null;
        atlas = Animation.loadAnimation(R.xml.bird_anim);
        bodyImage = atlas.createCursor();
        bodyImage.setAction(R.string.anim_bird_idle);
        wingImage = atlas.createCursor();
        wingImage.setAction(R.string.anim_bird_fly);

        this.reset(x, y);
    }
    
    public final void markHit()
    {
        hit = true;
        wingImage.setAction(R.string.anim_bird_stop);
    }    
    
    public final void reset(float x, float y)
    {
        position.set(x, y);
        bounds.x = x - 25;
        bounds.y = y - 40;
        wingImage.setAction(-1);
        state = STATE_SCRIPTED;
        released = false;
        hit = false;
        rotation = 0;
    }

    @Override
    public final void update(long elapsedTime)
    {
        wingImage.update(elapsedTime);
        
        if (state == STATE_PHYSICS)
        {
            // elapsedTime is divided by 100, so a 16 ms frame gives 0.16. Right after jump(), y
            // velocity becomes -60 + 0.16 times gravity.y.
            float timeDelta = 1.0f * elapsedTime / 100;
            // Velocity takes gravity.y first, then position moves by the new velocity, both
            // scaled by timeDelta.
            velocity.translate(0, LevelManager.gravity.y * timeDelta);
            position.translate(velocity.x * timeDelta, velocity.y * timeDelta);
            bounds.x = position.x - 25;
            bounds.y = position.y - 40;
        }
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y + 67, wingImage.getFrame());
        
        if (state == STATE_SCRIPTED)
        {
            atlas.draw(batch, position.x, position.y, bodyImage.getFrame());
        }
        else
        {
            // Rotation advances in draw() by spinSpeed per drawn frame, not by elapsed time.
            // spinSpeed is set only by jump(), which is also the only way into this branch.
            rotation += spinSpeed;
            atlas.drawRotated(batch, position.x, position.y, bodyImage.getFrame(), rotation);
        }
    }

    public final void resetWings()
    {
        wingImage.setAction(R.string.anim_bird_fly);
    }

    public final void jump()
    {
        state = STATE_PHYSICS;
        // A coin flip picks the side: x speed 10 with spin 2, or x speed -10 with spin -2. The
        // vertical speed is -60 either way.
        if (MathUtils.randomBoolean())
        {
            velocity.set(10, -60);
            spinSpeed = 2;
        }
        else
        {
            velocity.set(-10, -60);
            spinSpeed = -2;
        }
        // The wing action is cleared with the same value reset() uses, and rotation restarts at 0
        // for the new spin.
        wingImage.setAction(-1);
        rotation = 0;
    }
}
