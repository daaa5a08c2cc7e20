/*
 * Mutable 2D float vector whose setters and adders change this in place and return it for
 * chaining.
 */
package com.alvovel.mobile.math;

import java.io.Serializable;

public final class Vector2 implements Serializable {
    private static final Vector2 ZERO;
    public float x;
    public float y;

    static {
        ZERO = new Vector2();
    }

    public Vector2() {
    }

    public Vector2(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public final Vector2 set(final float x, final float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public final Vector2 add(final Vector2 vector) {
        this.x += vector.x;
        this.y += vector.y;
        return this;
    }

    /**
     * Works like add but takes raw offsets, so (1,2) translated by (3,-1) becomes (4,1).
     */
    public final Vector2 translate(final float x, final float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    @Override
    public final String toString() {
        // Prints as [x:y].
        return "[" + this.x + ":" + this.y + "]";
    }
}
