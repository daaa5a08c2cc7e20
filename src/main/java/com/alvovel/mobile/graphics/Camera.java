package com.alvovel.mobile.graphics;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.math.Frustum;
import com.alvovel.mobile.math.Matrix4;
import com.alvovel.mobile.math.Vector3;
import com.alvovel.mobile.math.geometry.Ray;

/**
 * An abstract class representing a virtual camera which can be
 * described by a position, a direction and an up vector.
 */
public abstract class Camera {
    /** the position of the camera in world coordinates **/
    public final Vector3 position = new Vector3();
    /** the unit length direction vector of the camera **/
    public final Vector3 direction = new Vector3(0, 0, -1);
    /**
     * the unit length up vector of the camera
     */
    public final Vector3 up = new Vector3(0, 1, 0);
    
    /**
     * project reads combined only; nothing here recomputes it, so it must be refreshed after view
     * or projection change.
     */
    public final Matrix4 projection = new Matrix4();
    public final Matrix4 view = new Matrix4();
    public final Matrix4 combined = new Matrix4();
    public final Matrix4 invProjectionView = new Matrix4();
    
    /**
     * the near clipping plane distance
     */
    public float near = 1;
    /**
     * the far clipping plane distance
     */
    public float far = 100;
    /**
     * the width and height of the camera's view
     */
    public float viewportWidth = 0, viewportHeight = 0;
    /**
     * the camera frustum
     */
    public final Frustum frustum = new Frustum();
    
    /** a temporary matrix **/
    private final Matrix4 temp = new Matrix4();
    private final Vector3 tmpVector = new Vector3();
    
    private Vector3 tmpVector2 = new Vector3();
    private Ray ray = new Ray(new Vector3(), new Vector3());
    
    
    /**
     * Projects world coordinates to screen coordinates in place.
     * @param worldCoords coordinates to project
     */
    public final void project(Vector3 worldCoords) {
        float screenWidth = DoodleGlobals.activity.screenWidth;
        float screenHeight = DoodleGlobals.activity.screenHeight;
        // Maps the point through combined; the next lines take x and y from -1..1 to 0..screen
        // size and z to 0..1.
        worldCoords.mulProject(combined);
        // E.g. x of 0 on an 800-pixel screen gives 400; -1 gives 0.
        worldCoords.x = screenWidth * (worldCoords.x + 1) / 2 + 0;
        worldCoords.y = screenHeight * (worldCoords.y + 1) / 2 + 0;
        worldCoords.z = (worldCoords.z + 1) / 2;
        }
    }
