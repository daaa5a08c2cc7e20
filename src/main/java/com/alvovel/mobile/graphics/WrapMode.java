package com.alvovel.mobile.graphics;

/**
 * Texture wrapping mode.
 */
public enum WrapMode {
    /** Clamp to edge (duplicates last row/column of the texture) */
    ClampToEdge(33071),
    
    /** Simply repeats specified texture */
    Repeat(10497);
    
    /** GL wrapping mode. */
    public final int value;
    
    /**
     * Holds the OpenGL wrap enum matching this mode, as a raw int.
     */
    private WrapMode(int mode) {
        value = mode;
        }
    }
