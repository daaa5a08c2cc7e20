/*
 * A 4x4 float matrix stored column-major in values, so element (row r, column c) is values[c * 4 +
 * r] and the translation sits in elements 12, 13 and 14. Instance methods build identity,
 * orthographic and look-at matrices in place and return this for chaining. multiply
 * post-multiplies by another matrix through a per-instance product buffer. The static helpers work
 * on raw float arrays: mul multiplies, inv inverts and prj transforms packed vectors with a
 * perspective divide, which Frustum uses. The static scratch vectors and the translation matrix
 * are shared by every instance, so setLookAt must not run on two threads at once.
 */
package com.alvovel.mobile.math;

import com.alvovel.mobile.util.ArrayUtils;

public class Matrix4 {
    public final float[] values;
    /**
     * Scratch for multiply, so the whole result is built before values is overwritten.
     */
    private float[] product;
    private static Quaternion identityQuat;
    private static Vector3 tempA;
    private static Vector3 tempB;
    private static Vector3 tempC;
    private static Vector3 tempD;
    private static Vector3 tempE;
    /**
     * Shared matrix that setLookAt fills with the negated eye position before multiplying it in.
     */
    private static Matrix4 translation;
    private static Vector3 tempF;
    private static Vector3 tempG;
    private static Vector3 tempH;

    static {
        // The math below is Java, so this loads nothing.
        ArrayUtils.loadNativeLibrary();
        Matrix4.identityQuat = new Quaternion();
        Matrix4.tempA = new Vector3();
        Matrix4.tempB = new Vector3();
        Matrix4.tempC = new Vector3();
        Matrix4.tempD = new Vector3();
        Matrix4.tempE = new Vector3();
        Matrix4.translation = new Matrix4();
        Matrix4.tempF = new Vector3();
        Matrix4.tempG = new Vector3();
        Matrix4.tempH = new Vector3();
    }

    public Matrix4() {
        this.product = new float[16];
        this.values = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    }

    /**
     * Sets every element explicitly; only the diagonal, indices 0, 5, 10 and 15, becomes 1.
     */
    public final Matrix4 setIdentity() {
        this.values[0] = 1.0f;
        this.values[4] = 0.0f;
        this.values[8] = 0.0f;
        this.values[12] = 0.0f;
        this.values[1] = 0.0f;
        this.values[5] = 1.0f;
        this.values[9] = 0.0f;
        this.values[13] = 0.0f;
        this.values[2] = 0.0f;
        this.values[6] = 0.0f;
        this.values[10] = 1.0f;
        this.values[14] = 0.0f;
        this.values[3] = 0.0f;
        this.values[7] = 0.0f;
        this.values[11] = 0.0f;
        this.values[15] = 1.0f;
        return this;
    }

    /**
     * Pixel-space projection with y pointing down, because bottom is height and top is 0. For
     * width 480 and height 320, x 0 maps to -1 and x 480 to 1, while y 0 maps to 1 and y 320 to
     * -1; eye z from 0 to -1 maps to -1 to 1.
     */
    public final Matrix4 setOrtho2D(float width, float height) {
        this.setOrtho(0.0f, 0.0f + width, 0.0f + height, 0.0f, 0.0f, 1.0f);
        return this;
    }

    /**
     * Puts the scales 2/(right-left), 2/(top-bottom) and -2/(far-near) on the diagonal and the
     * offsets in column 3. Equal left and right, top and bottom, or near and far divide by zero
     * and fill those entries with infinities or NaN.
     */
    public final Matrix4 setOrtho(float left, float right, float bottom, float top, float near, float far) {
        this.setIdentity();
        float near2 = -2.0f / (far - near);
        float left2 = -(right + left) / (right - left);
        float bottom2 = -(top + bottom) / (top - bottom);
        float near3 = -(far + near) / (far - near);
        this.values[0] = 2.0f / (right - left);
        this.values[1] = 0.0f;
        this.values[2] = 0.0f;
        this.values[3] = 0.0f;
        this.values[4] = 0.0f;
        this.values[5] = 2.0f / (top - bottom);
        this.values[6] = 0.0f;
        this.values[7] = 0.0f;
        this.values[8] = 0.0f;
        this.values[9] = 0.0f;
        this.values[10] = near2;
        this.values[11] = 0.0f;
        this.values[12] = left2;
        this.values[13] = bottom2;
        this.values[14] = near3;
        this.values[15] = 1.0f;
        return this;
    }

    /**
     * Copies the 16 values; the argument's product buffer is not shared.
     */
    public final Matrix4 setMatrix(final Matrix4 matrix) {
        return this.setValues(matrix.values);
    }

    /**
     * Builds a view matrix. Rows 0 to 2 hold right = direction x up, the recomputed up = right x
     * direction, and the negated direction, all normalised, and the result is then multiplied by a
     * translation of -position. For position (0,0,5), target at the origin and up (0,1,0),
     * direction is (0,0,-1), right is (1,0,0) and up stays (0,1,0), so the translation column
     * becomes (0,0,-5). A direction parallel to up gives a zero right vector.
     */
    public final Matrix4 setLookAt(final Vector3 position, final Vector3 target, final Vector3 up) {
        Matrix4.tempE.set(target).sub(position);
        final Vector3 direction = Matrix4.tempE;
        // tempB and tempC both start as the normalised direction; tempC is then crossed with up in
        // place.
        Matrix4.tempB.set(direction).nor();
        Matrix4.tempC.set(direction).nor();
        Matrix4.tempC.cross(up).nor();
        Matrix4.tempD.set(Matrix4.tempC).cross(Matrix4.tempB).nor();
        this.setIdentity();
        this.values[0] = Matrix4.tempC.x;
        this.values[4] = Matrix4.tempC.y;
        this.values[8] = Matrix4.tempC.z;
        this.values[1] = Matrix4.tempD.x;
        this.values[5] = Matrix4.tempD.y;
        this.values[9] = Matrix4.tempD.z;
        this.values[2] = -Matrix4.tempB.x;
        this.values[6] = -Matrix4.tempB.y;
        this.values[10] = -Matrix4.tempB.z;
        final Matrix4 t = Matrix4.translation;
        // copy writes into Vector3's shared scratch vector, so position itself is not negated.
        final Vector3 negate = position.copy().negate();
        t.setIdentity();
        t.values[12] = negate.x;
        t.values[13] = negate.y;
        t.values[14] = negate.z;
        // Post-multiplying means points are translated first and rotated after.
        this.multiply(t);
        return this;
    }

    /**
     * Reads exactly 16 elements; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public final Matrix4 setValues(final float[] values) {
        this.values[0] = values[0];
        this.values[1] = values[1];
        this.values[2] = values[2];
        this.values[3] = values[3];
        this.values[4] = values[4];
        this.values[5] = values[5];
        this.values[6] = values[6];
        this.values[7] = values[7];
        this.values[8] = values[8];
        this.values[9] = values[9];
        this.values[10] = values[10];
        this.values[11] = values[11];
        this.values[12] = values[12];
        this.values[13] = values[13];
        this.values[14] = values[14];
        this.values[15] = values[15];
        return this;
    }

    /**
     * Sets this to this x matrix, so matrix's transform applies to points before this one's. Every
     * product entry reads only old values, so passing this itself squares the matrix correctly.
     */
    public final Matrix4 multiply(final Matrix4 matrix) {
        this.product[0] = this.values[0] * matrix.values[0] + this.values[4] * matrix.values[1] + this.values[8] * matrix.values[2] + this.values[12] * matrix.values[3];
        this.product[4] = this.values[0] * matrix.values[4] + this.values[4] * matrix.values[5] + this.values[8] * matrix.values[6] + this.values[12] * matrix.values[7];
        this.product[8] = this.values[0] * matrix.values[8] + this.values[4] * matrix.values[9] + this.values[8] * matrix.values[10] + this.values[12] * matrix.values[11];
        this.product[12] = this.values[0] * matrix.values[12] + this.values[4] * matrix.values[13] + this.values[8] * matrix.values[14] + this.values[12] * matrix.values[15];
        this.product[1] = this.values[1] * matrix.values[0] + this.values[5] * matrix.values[1] + this.values[9] * matrix.values[2] + this.values[13] * matrix.values[3];
        this.product[5] = this.values[1] * matrix.values[4] + this.values[5] * matrix.values[5] + this.values[9] * matrix.values[6] + this.values[13] * matrix.values[7];
        this.product[9] = this.values[1] * matrix.values[8] + this.values[5] * matrix.values[9] + this.values[9] * matrix.values[10] + this.values[13] * matrix.values[11];
        this.product[13] = this.values[1] * matrix.values[12] + this.values[5] * matrix.values[13] + this.values[9] * matrix.values[14] + this.values[13] * matrix.values[15];
        this.product[2] = this.values[2] * matrix.values[0] + this.values[6] * matrix.values[1] + this.values[10] * matrix.values[2] + this.values[14] * matrix.values[3];
        this.product[6] = this.values[2] * matrix.values[4] + this.values[6] * matrix.values[5] + this.values[10] * matrix.values[6] + this.values[14] * matrix.values[7];
        this.product[10] = this.values[2] * matrix.values[8] + this.values[6] * matrix.values[9] + this.values[10] * matrix.values[10] + this.values[14] * matrix.values[11];
        this.product[14] = this.values[2] * matrix.values[12] + this.values[6] * matrix.values[13] + this.values[10] * matrix.values[14] + this.values[14] * matrix.values[15];
        this.product[3] = this.values[3] * matrix.values[0] + this.values[7] * matrix.values[1] + this.values[11] * matrix.values[2] + this.values[15] * matrix.values[3];
        this.product[7] = this.values[3] * matrix.values[4] + this.values[7] * matrix.values[5] + this.values[11] * matrix.values[6] + this.values[15] * matrix.values[7];
        this.product[11] = this.values[3] * matrix.values[8] + this.values[7] * matrix.values[9] + this.values[11] * matrix.values[10] + this.values[15] * matrix.values[11];
        this.product[15] = this.values[3] * matrix.values[12] + this.values[7] * matrix.values[13] + this.values[11] * matrix.values[14] + this.values[15] * matrix.values[15];
        return this.setValues(this.product);
    }

    @Override
    public String toString() {
        // Prints one row per line, so the first line shows values 0, 4, 8 and 12.
        String result = "[" + this.values[0] + "|" + this.values[4] + "|" + this.values[8] + "|" + this.values[12] + "]\n";
        result = result + "[" + this.values[1] + "|" + this.values[5] + "|" + this.values[9] + "|" + this.values[13] + "]\n";
        result = result + "[" + this.values[2] + "|" + this.values[6] + "|" + this.values[10] + "|" + this.values[14] + "]\n";
        result = result + "[" + this.values[3] + "|" + this.values[7] + "|" + this.values[11] + "|" + this.values[15] + "]\n";
        return result;
    }

    /**
     * matA = matA x matB, column-major like multiply.
     */
    public static void mul(final float[] matA, final float[] matB) {
        // A fresh result array lets matA and matB be the same array.
        final float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                // Row row of matA dotted with column col of matB.
                r[col * 4 + row] = matA[row] * matB[col * 4] + matA[4 + row] * matB[col * 4 + 1] + matA[8 + row] * matB[col * 4 + 2] + matA[12 + row] * matB[col * 4 + 3];
            }
        }
        System.arraycopy(r, 0, matA, 0, 16);
    }

    /**
     * Inverts matrix in place by Gauss-Jordan elimination; false, and matrix unchanged, when it is singular.
     */
    public static boolean inv(final float[] matrix) {
        // Works on double copies, so rounding is smaller and the input is untouched until success;
        // r starts as the identity because i % 5 == 0 picks indices 0, 5, 10 and 15.
        final double[] a = new double[16];
        final double[] r = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = matrix[i];
            r[i] = i % 5 == 0 ? 1.0 : 0.0;
        }
        for (int col = 0; col < 4; col++) {
            // Partial pivoting: picks the row at or below col with the largest magnitude in column
            // col.
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[col * 4 + row]) > Math.abs(a[col * 4 + pivot])) pivot = row;
            }
            // A pivot below 1e-12 marks the matrix as singular, and returning here leaves matrix
            // unchanged; an all-zero matrix fails at col 0.
            if (Math.abs(a[col * 4 + pivot]) < 1e-12) return false;
            // Swaps rows col and pivot across every column of both a and r, so r mirrors each row
            // operation.
            for (int c = 0; c < 4; c++) {
                double t = a[c * 4 + col]; a[c * 4 + col] = a[c * 4 + pivot]; a[c * 4 + pivot] = t;
                t = r[c * 4 + col]; r[c * 4 + col] = r[c * 4 + pivot]; r[c * 4 + pivot] = t;
            }
            // Dividing the pivot row by d makes a's diagonal entry 1.
            final double d = a[col * 4 + col];
            for (int c = 0; c < 4; c++) {
                a[c * 4 + col] /= d;
                r[c * 4 + col] /= d;
            }
            // Subtracts multiples of the pivot row from every other row to clear column col; rows
            // whose entry is already 0 are skipped.
            for (int row = 0; row < 4; row++) {
                final double f = a[col * 4 + row];
                if (row == col || f == 0.0) continue;
                for (int c = 0; c < 4; c++) {
                    a[c * 4 + row] -= f * a[c * 4 + col];
                    r[c * 4 + row] -= f * r[c * 4 + col];
                }
            }
        }
        // Once a has become the identity, r holds the inverse, narrowed back to float.
        for (int i = 0; i < 16; i++) matrix[i] = (float) r[i];
        return true;
    }

    /**
     * Transforms count vectors of stride floats (x, y, z first) from offset by matrix, dividing by w.
     */
    public static void prj(final float[] matrix, final float[] vectors, final int offset, final int count, final int stride) {
        // at advances by stride, and only the first three floats of each vector are read and
        // rewritten; Frustum's offset 0, count 8 and stride 3 cover 24 floats.
        for (int i = 0, at = offset; i < count; i++, at += stride) {
            final float x = vectors[at], y = vectors[at + 1], z = vectors[at + 2];
            // A w of zero gives infinities or NaN through float division.
            final float w = x * matrix[3] + y * matrix[7] + z * matrix[11] + matrix[15];
            vectors[at] = (x * matrix[0] + y * matrix[4] + z * matrix[8] + matrix[12]) / w;
            vectors[at + 1] = (x * matrix[1] + y * matrix[5] + z * matrix[9] + matrix[13]) / w;
            vectors[at + 2] = (x * matrix[2] + y * matrix[6] + z * matrix[10] + matrix[14]) / w;
        }
    }

}
