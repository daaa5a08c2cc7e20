/*
 * Mutable 3D float vector whose arithmetic changes this in place and returns it for chaining. copy
 * and cloneTemp do not allocate: they load this into one of two static scratch vectors, which
 * Plane and Matrix4 rely on. Each result therefore stays valid only until the next call of the
 * same method anywhere.
 */
package com.alvovel.mobile.math;

import java.io.Serializable;

public final class Vector3 implements Serializable {
    private static Vector3 zero;
    private static Vector3 tempA;
    private static Vector3 tempB;
    private static Vector3 unitX;
    private static Vector3 unitY;
    private static Vector3 unitZ;
    public float x;
    public float y;
    public float z;

    static {
        Vector3.zero = new Vector3();
        Vector3.tempA = new Vector3();
        Vector3.tempB = new Vector3();
        Vector3.unitX = new Vector3(1.0f, 0.0f, 0.0f);
        Vector3.unitY = new Vector3(0.0f, 1.0f, 0.0f);
        Vector3.unitZ = new Vector3(0.0f, 0.0f, 1.0f);
    }

    public Vector3() {
    }

    public Vector3(final float x, final float y, final float z) {
        this.set(x, y, z);
    }

    public final Vector3 copy() {
        return Vector3.zero.set(this);
    }

    public final Vector3 set(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Treats this as a point with w = 1, transforms it by the column-major matrix and divides by
     * the resulting w; an identity matrix leaves it unchanged.
     */
    public final Vector3 mulProject(final Matrix4 matrix4) {
        final float[] values = matrix4.values;
        final float w = this.x * values[3] + this.y * values[7] + this.z * values[11] + values[15];
        return this.set((this.x * values[0] + this.y * values[4] + this.z * values[8] + values[12]) / w, (this.x * values[1] + this.y * values[5] + this.z * values[9] + values[13]) / w, (this.x * values[2] + this.y * values[6] + this.z * values[10] + values[14]) / w);
    }

    public final Vector3 set(final Vector3 vector3) {
        return this.set(vector3.x, vector3.y, vector3.z);
    }

    public final Vector3 cloneTemp() {
        return Vector3.tempA.set(this);
    }

    public final Vector3 add(final Vector3 vector3) {
        return this.set(vector3.x + this.x, vector3.y + this.y, vector3.z + this.z);
    }

    public final Vector3 negate() {
        return this.set(this.x * -1.0f, this.y * -1.0f, this.z * -1.0f);
    }

    public final Vector3 sub(final Vector3 vector3) {
        return this.set(this.x - vector3.x, this.y - vector3.y, this.z - vector3.z);
    }

    public final float dot(final Vector3 vector3) {
        return this.x * vector3.x + this.y * vector3.y + this.z * vector3.z;
    }

    /**
     * A zero-length vector is returned unchanged instead of dividing by zero; (3,0,4) has length 5
     * and becomes (0.6,0,0.8).
     */
    public final Vector3 nor() {
        final float n = (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        if (n == 0.0f) {
            return this;
        }
        final float n2 = 1.0f / n;
        return this.set(this.x * n2, this.y * n2, this.z * n2);
    }

    /**
     * Replaces this with this x vector3 in place, so (1,0,0) x (0,1,0) gives (0,0,1).
     */
    public final Vector3 cross(final Vector3 vector3) {
        return this.set(this.y * vector3.z - this.z * vector3.y, this.z * vector3.x - this.x * vector3.z, this.x * vector3.y - this.y * vector3.x);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Checks for the exact class rather than using instanceof; since the class is final, both
        // checks agree.
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final Vector3 vector3 = (Vector3) o;
        // Compares raw bits, so 0.0 and -0.0 differ and NaN equals NaN, unlike Quaternion.equals;
        // hashCode uses the same bits, which keeps the two consistent.
        return Float.floatToIntBits(this.x) == Float.floatToIntBits(vector3.x) && Float.floatToIntBits(this.y) == Float.floatToIntBits(vector3.y) && Float.floatToIntBits(this.z) == Float.floatToIntBits(vector3.z);
    }

    @Override
    public final int hashCode() {
        return (31 * (31 * (31 + Float.floatToIntBits(this.x)) + Float.floatToIntBits(this.y))) + Float.floatToIntBits(this.z);
    }

    @Override
    public final String toString() {
        // Prints x,y,z with no brackets or spaces.
        return new StringBuilder().append(this.x).append(",").append(this.y).append(",").append(this.z).toString();
    }
}
