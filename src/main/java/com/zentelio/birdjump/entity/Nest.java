/*
 * A static sprite fixed at x 240, the centre of the 480-wide area. It draws one texture offset by
 * 58 and 25 from position.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Nest extends MovingSprite
{
    private Texture image = AnimationCache.getInstance().getTextureByName("bird_house.png");

    public Nest(float y)
    {
        super(240, y, 25, 12);
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        batch.draw(image, position.x - 58, position.y - 25);
    }
}
