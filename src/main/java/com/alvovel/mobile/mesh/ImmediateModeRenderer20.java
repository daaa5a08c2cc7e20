/*
 * Only tracks numVertices, so getNumVertices rises with each vertex and drops to zero at begin and
 * end, as in the drawing renderer.
 */
package com.alvovel.mobile.mesh;

import com.alvovel.mobile.callback.ImmediateModeRenderer;
import com.alvovel.mobile.math.Matrix4;

/**
 * The OpenGL ES 2 ImmediateModeRenderer. The engine asks for an ES 1 context, so no GL20 is ever
 * available and this one only counts what it is given; nothing is drawn.
 */
public final class ImmediateModeRenderer20 implements ImmediateModeRenderer {
    private int numVertices;

    @Override
    public void begin(Matrix4 projModelView, int primitiveType) {
        numVertices = 0;
    }

    /**
     * The colour is ignored, since nothing is drawn.
     */
    @Override
    public void color(float r, float g, float b, float a) {
    }

    @Override
    public void vertex(float x, float y) {
        numVertices++;
    }

    @Override
    public void end() {
        numVertices = 0;
    }

    @Override
    public int getNumVertices() {
        return numVertices;
    }

    @Override
    public int getMaxVertices() {
        // A fixed figure; vertex never checks it, so the count can pass 100.
        return 100;
    }
}
