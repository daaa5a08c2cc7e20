/*
 * Callers call begin, then color and vertex as often as getMaxVertices allows, then end to draw
 * what was collected.
 */
package com.alvovel.mobile.callback;

import com.alvovel.mobile.math.Matrix4;

/**
 * Collects coloured 2D vertices between begin and end and draws them as one primitive.
 */
public interface ImmediateModeRenderer {
    void begin(Matrix4 projModelView, int primitiveType);

    void color(float r, float g, float b, float a);

    void vertex(float x, float y);

    void end();

    int getNumVertices();

    int getMaxVertices();
}
