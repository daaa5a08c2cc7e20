/*
 * Computes six bounding planes of a view volume by pushing the eight corners of the cube spanning
 * -1 to 1 through a caller-supplied inverse matrix. update copies the flattened corner table into
 * a scratch array and projects it with Matrix4.prj. It then unpacks the results into corner
 * vectors and builds each plane from three of them.
 */
package com.alvovel.mobile.math;

public final class Frustum {
    private Plane[] planes;
    private Vector3[] corners;
    private static Vector3[] cubeCorners;
    /**
     * The eight cube corners flattened into x, y, z triples, 24 floats in prj's stride-3 layout.
     */
    private static float[] cornerValues;
    private float[] projected;

    static {
        Frustum.cubeCorners = new Vector3[]{new Vector3(-1.0f, -1.0f, -1.0f), new Vector3(1.0f, -1.0f, -1.0f), new Vector3(1.0f, 1.0f, -1.0f), new Vector3(-1.0f, 1.0f, -1.0f), new Vector3(-1.0f, -1.0f, 1.0f), new Vector3(1.0f, -1.0f, 1.0f), new Vector3(1.0f, 1.0f, 1.0f), new Vector3(-1.0f, 1.0f, 1.0f)};
        Frustum.cornerValues = new float[24];
        int idx = 0;
        for (final Vector3 c : Frustum.cubeCorners) {
            Frustum.cornerValues[idx++] = c.x;
            Frustum.cornerValues[idx++] = c.y;
            Frustum.cornerValues[idx++] = c.z;
        }
    }

    public Frustum() {
        this.planes = new Plane[6];
        this.corners = new Vector3[]{new Vector3(), new Vector3(), new Vector3(), new Vector3(), new Vector3(), new Vector3(), new Vector3(), new Vector3()};
        this.projected = new float[24];
        for (int i = 0; i < 6; ++i) {
            this.planes[i] = new Plane(new Vector3());
        }
    }

    public final void update(final Matrix4 inversePVMatrix) {
        // The copy keeps the static table intact, because prj overwrites its input in place.
        System.arraycopy(Frustum.cornerValues, 0, this.projected, 0, Frustum.cornerValues.length);
        Matrix4.prj(inversePVMatrix.values, this.projected, 0, 8, 3);
        int idx = 0;
        for (int i = 0, l = 8; i < l; ++i) {
            final Vector3 corner = this.corners[i];
            corner.x = this.projected[idx++];
            corner.y = this.projected[idx++];
            corner.z = this.projected[idx++];
        }
        // Plane 0 comes from the z = -1 face, 1 from z = 1, 2 and 3 from x = -1 and x = 1, and 4
        // and 5 from y = 1 and y = -1; the point order fixes which way each normal faces.
        this.planes[0].set(this.corners[1], this.corners[0], this.corners[2]);
        this.planes[1].set(this.corners[4], this.corners[5], this.corners[7]);
        this.planes[2].set(this.corners[0], this.corners[4], this.corners[3]);
        this.planes[3].set(this.corners[5], this.corners[1], this.corners[6]);
        this.planes[4].set(this.corners[2], this.corners[3], this.corners[6]);
        this.planes[5].set(this.corners[4], this.corners[0], this.corners[1]);
    }
}
