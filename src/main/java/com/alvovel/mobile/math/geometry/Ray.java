/*
 * Pairs an origin with a direction; the constructor keeps the given vectors themselves, so later
 * changes to them show through.
 */
package com.alvovel.mobile.math.geometry;

import com.alvovel.mobile.math.Vector3;

/**
 * A ray through space: an origin and a direction.
 */
public final class Ray {
    public final Vector3 origin;
    public final Vector3 direction;

    public Ray(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction;
    }
}
