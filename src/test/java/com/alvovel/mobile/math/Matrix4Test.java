/*
 * Checks Matrix4's static routines on 16-float column-major arrays against results worked by hand,
 * and the instance multiply against the static one. mul and inv write their result into the array
 * passed first, and prj rewrites the addressed points in place, so each test copies its input
 * where the original is still needed.
 */
package com.alvovel.mobile.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class Matrix4Test {
    /**
     * The values of a new Matrix4 serve as the identity the inverse test must reach.
     */
    private static final float[] IDENTITY = new Matrix4().values;

    @Test
    public void mulMatchesHandComputedProduct() {
        // column-major: a = [[1,2],[3,4]] in the top-left block, b = translate(5, 6)
        float[] a = {1, 3, 0, 0, 2, 4, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        float[] b = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 5, 6, 0, 1};
        // The product a x b is written back into a.
        Matrix4.mul(a, b);
        // a x b keeps a's block and puts a * (5, 6) in the translation: (1*5+2*6, 3*5+4*6)
        assertArrayEquals(new float[]{1, 3, 0, 0, 2, 4, 0, 0, 0, 0, 1, 0, 17, 39, 0, 1}, a, 1e-5f);
        Matrix4 m = new Matrix4().setValues(new float[]{1, 3, 0, 0, 2, 4, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
        // The instance multiply must give the same product as the static mul above.
        m.multiply(new Matrix4().setValues(b));
        assertArrayEquals(a, m.values, 1e-5f);
    }

    @Test
    public void invTimesOriginalIsIdentity() {
        // A matrix with a nonzero determinant and a translation of (7, -2, 3).
        float[] m = {2, 0, 1, 0, 1, 3, 0, 0, 0, 1, 4, 0, 7, -2, 3, 1};
        float[] inverse = m.clone();
        // inv returns true and replaces the array with its inverse.
        assertTrue(Matrix4.inv(inverse));
        Matrix4.mul(inverse, m);
        assertArrayEquals(IDENTITY, inverse, 1e-5f);
    }

    @Test
    public void invOfSingularMatrixFailsAndLeavesIt() {
        // The second column {2, 4, 6, 0} is twice the first, so the determinant is 0.
        float[] m = {1, 2, 3, 0, 2, 4, 6, 0, 0, 1, 1, 0, 0, 0, 0, 1};
        float[] copy = m.clone();
        assertFalse(Matrix4.inv(m));
        // Delta 0: a failed inverse must leave every float as it was.
        assertArrayEquals(copy, m, 0f);
    }

    @Test
    public void prjMapsPointsThroughOrtho2D() {
        float[] ortho = new Matrix4().setOrtho2D(480, 800).values;
        // two points of stride 4 after one float of padding: top-left and the centre
        float[] v = {9, 0, 0, 0, 9, 240, 400, 0, 9};
        // Offset 1, two points, stride 4: (0, 0, 0) maps to (-1, 1, -1) and (240, 400, 0) to (0,
        // 0, -1). The 9s around them must stay, showing only the addressed floats are written.
        Matrix4.prj(ortho, v, 1, 2, 4);
        // z = 0 is the near plane, which maps to -1
        assertArrayEquals(new float[]{9, -1, 1, -1, 9, 0, 0, -1, 9}, v, 1e-5f);
    }

    @Test
    public void equalQuaternionsAreOneKeyInASet() {
        // Two default quaternions must agree in equals and hashCode to collapse into one set
        // entry.
        assertEquals(1, new HashSet<Quaternion>(Arrays.asList(new Quaternion(), new Quaternion())).size());
    }
}
