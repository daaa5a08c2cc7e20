/*
 * Holds x, y, z and w floats with value-based equals, hashCode and a bracketed text form.
 */
package com.alvovel.mobile.math;

public final class Quaternion {
    /**
     * Two shared instances made by the private constructor, which sets all four components to 0.
     */
    private static Quaternion zero;
    private static Quaternion scratch;
    private float x;
    private float y;
    private float z;
    private float w;

    static {
        Quaternion.zero = new Quaternion((byte) 0);
        Quaternion.scratch = new Quaternion((byte) 0);
    }

    Quaternion() {
    }

    private Quaternion(final byte b) {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
        this.w = 0.0f;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Quaternion)) {
            return false;
        }
        final Quaternion quaternion = (Quaternion) o;
        // Uses float ==, so 0.0 and -0.0 compare equal, while a NaN component makes two distinct
        // instances unequal.
        return this.x == quaternion.x && this.y == quaternion.y && this.z == quaternion.z && this.w == quaternion.w;
    }

    /**
     * Matches equals: adding 0.0f turns -0.0 into 0.0, so the two zeros that equals treats alike
     * hash alike.
     */
    @Override
    public final int hashCode() {
        return 31 * (31 * (31 * (31 + Float.floatToIntBits(this.x + 0.0f)) + Float.floatToIntBits(this.y + 0.0f))
                + Float.floatToIntBits(this.z + 0.0f)) + Float.floatToIntBits(this.w + 0.0f);
    }

    @Override
    public final String toString() {
        // Prints x|y|z|w in brackets, for example [0.0|0.0|0.0|0.0] for a new instance.
        return "[" + this.x + "|" + this.y + "|" + this.z + "|" + this.w + "]";
    }
}
