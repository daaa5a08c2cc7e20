/*
 * A collectible sprite that plays one animation and draws it at position. It has no reset(), so
 * its position and bounds come only from the MovingSprite constructor, and collected starts false
 * by default.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Coin extends MovingSprite
{
    public boolean collected;
    public Coin next;
    private Animation atlas;
    private FrameCursor animation;

    public Coin(float x, float y)
    {
        super(x, y, 23, 23);
        next = null;
        atlas = Animation.loadAnimation(R.xml.coin_anim);
        animation = atlas.createCursor();
        animation.setAction(R.string.anim_coin);
    }

    @Override
    public final void update(long elapsedTime)
    {
        // Advances by real elapsed time, unlike Bee and Orc.
        animation.update(elapsedTime);
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }
}
