/*
 * Holds one background cloud; ObjectPools chains free ones through next and reuses them.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.math.Vector2;

/**
 * A background cloud: its image, drawn size and position, linked through next; x starts at 0.
 */
public final class BackgroundCloud
{
    public TextureRegion region;
    public float width;
    public float height;
    public BackgroundCloud next;
    public Vector2 position;

    /**
     * region, width and height stay unset here; the caller fills them.
     */
    public BackgroundCloud(float y)
    {
        next = null;
        this.position = new Vector2(0, y);
    }
}
