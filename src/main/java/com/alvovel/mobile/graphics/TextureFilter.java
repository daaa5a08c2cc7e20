/*
 * Pairs each filter choice with the integer value that is passed to GL.
 */
package com.alvovel.mobile.graphics;

/**
 * Texture filters with their GL values.
 */
public enum TextureFilter {
    Nearest(9728), Linear(9729);

    public final int value;

    TextureFilter(int value) {
        this.value = value;
    }
}
