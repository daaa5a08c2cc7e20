/*
 * A static widget showing the spring animation. reset() moves it and sets the public image cursor
 * back to that action.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.physics.Widget;

public final class Spring extends Widget
{
    public Spring next;
    private Animation atlas;
    public FrameCursor image;

    public Spring(float x, float y)
    {
        super(x, y, 15, 20);
        next = null;
        atlas = Animation.loadAnimation(R.xml.spring_anim);
        image = atlas.createCursor();
        image.setAction(R.string.anim_spring);
        this.reset(x, y);
    }

    public final void reset(float x, float y)
    {
        position.set(x, y);
        bounds.x = x - 15;
        // The top edge of the bounds is position.y itself, not shifted upward as in the sprites,
        // while x is still offset by 15.
        bounds.y = y;
        image.setAction(R.string.anim_spring);
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, image.getFrame());
    }
}
