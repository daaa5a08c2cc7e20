package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.math.Vector2;

/**
 * Linked through next; velocity has only a vertical part, x starts at 0.
 */
public final class MotionState
{
    public TextureRegion anchor;
    public float speedX;
    public float speedY;
    public MotionState next;
    public Vector2 velocity;

    public MotionState(float velocity)
    {
        next = null;
        this.velocity = new Vector2(0, velocity);
    }
}
