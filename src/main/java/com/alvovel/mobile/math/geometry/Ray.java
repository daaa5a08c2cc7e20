package com.alvovel.mobile.math.geometry;

import com.alvovel.mobile.math.Vector3;

/**
 * A ray through space: an origin and a direction.
 */
public final class Plane {
    public final Vector3 origin;
    public final Vector3 direction;

    public Plane(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction;
    }
}
