/*
 * A stationary cloud platform whose update() only advances its animation. reset() places the main
 * bounds and two 16 by 20 side rectangles around position, and it restores the normal animation.
 * Nothing else moves these rectangles. vanish() flags the cloud and switches to the vanished
 * animation until the next reset().
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.R;
import com.zentelio.birdjump.geom.Rect2;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Cloud extends MovingSprite
{
    public Cloud next;
    private int phase;
    private long startTime;
    public boolean vanished;
    public Rect2 leftBounds;
    public Rect2 rightBounds;
    private Animation atlas;
    private FrameCursor animation;

    public Cloud(float x, float y)
    {
        super(x, y, 56, 10);
        next = null;
        startTime = 0;
        phase = 0;
        vanished = false;
        leftBounds = new Rect2(0, 0, 16, 20);
        rightBounds = new Rect2(0, 0, 16, 20);
        atlas = Animation.loadAnimation(R.xml.cloud_anim);
        animation = atlas.createCursor();
        this.reset(x, y);
    }

    public final void vanish()
    {
        vanished = true;
        animation.setAction(R.string.anim_cloud_vanished);
    }

    public final void reset(float x, float y)
    {
        startTime = 0;
        phase = 0;
        position.set(x, y);
        bounds.x = position.x - 56;
        bounds.y = position.y - 10;
        leftBounds.y = position.y - 10;
        rightBounds.y = position.y - 10;
        leftBounds.x = position.x - 56;
        // The side rectangles sit at the two ends of the 112-wide span. For position.x 100, the
        // left one starts at 44 and the right one at 140, ending at 156.
        rightBounds.x = position.x + 56 - 16;
        animation.setAction(R.string.anim_cloud_noraml);
        vanished = false;
    }

    @Override
    public final void update(long elapsedTime)
    {
        animation.update(elapsedTime);
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        atlas.draw(batch, position.x, position.y, animation.getFrame());
    }
}
