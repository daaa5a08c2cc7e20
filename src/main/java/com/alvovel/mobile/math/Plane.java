/*
 * A plane kept as a unit normal and a distance, built from three points.
 */
package com.alvovel.mobile.math;

public final class Plane {
    private Vector3 normal;
    private float distance;

    public Plane(final Vector3 normal) {
        this.normal = new Vector3();
        this.distance = 0.0f;
        this.normal.set(normal).nor();
        this.distance = 0.0f;
    }

    /**
     * The normal is (p1 - p2) x (p2 - p3), normalised, and distance is -p1 · normal, so points on
     * the plane give normal · p + distance = 0. Both differences live in Vector3's shared scratch
     * vectors.
     */
    public final void set(final Vector3 point1, final Vector3 point2, final Vector3 point3) {
        final Vector3 a = point1.copy().sub(point2);
        final Vector3 b = point2.cloneTemp().sub(point3);
        final Vector3 n = a.cross(b).nor();
        this.normal.set(n);
        this.distance = -point1.dot(n);
    }

    @Override
    public final String toString() {
        return this.normal.toString() + ", " + this.distance;
    }
}
