/*
 * Collects each vertex's position and the current colour in plain float arrays, then at end copies
 * the used part into direct float buffers and draws it with glDrawArrays. begin loads the matrix
 * and resets the count; between begin and end no GL call is made.
 */
package com.alvovel.mobile.mesh;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.callback.ImmediateModeRenderer;
import com.alvovel.mobile.math.Matrix4;
import com.alvovel.mobile.util.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * ImmediateModeRenderer on OpenGL ES 1 client arrays: positions (x, y) and colours (r, g, b, a).
 */
public final class ImmediateModeRenderer10 implements ImmediateModeRenderer {
    private final int maxVertices;
    /**
     * Two floats per vertex, x then y; colors holds four per vertex at the same vertex number.
     */
    private final float[] positions;
    private final float[] colors;
    private final FloatBuffer positionBuffer;
    private final FloatBuffer colorBuffer;
    private int numVertices;
    private int primitiveType;
    private float r = 1, g = 1, b = 1, a = 1;

    public ImmediateModeRenderer10(int maxVertices) {
        this.maxVertices = maxVertices;
        positions = new float[maxVertices * 2];
        colors = new float[maxVertices * 4];
        positionBuffer = BufferUtils.allocateFloatBuffer(maxVertices * 2);
        colorBuffer = BufferUtils.allocateFloatBuffer(maxVertices * 4);
    }

    @Override
    public void begin(Matrix4 projModelView, int primitiveType) {
        GL10 gl = DoodleGlobals.view.gl10;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // The whole matrix goes into projection and modelview is reset, the same setup SpriteBatch
        // uses.
        gl.glLoadMatrixf(projModelView.values, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        this.primitiveType = primitiveType;
        numVertices = 0;
    }

    @Override
    public void color(float r, float g, float b, float a) {
        // Sticky: it applies to every vertex added afterwards, and begin does not reset it; it
        // starts as opaque white.
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public void vertex(float x, float y) {
        // No bounds check: callers must stay within getMaxVertices, as vertex maxVertices + 1 runs
        // past the arrays.
        positions[numVertices * 2] = x;
        positions[numVertices * 2 + 1] = y;
        colors[numVertices * 4] = r;
        colors[numVertices * 4 + 1] = g;
        colors[numVertices * 4 + 2] = b;
        colors[numVertices * 4 + 3] = a;
        numVertices++;
    }

    /**
     * Draws untextured: the sprite batch leaves texturing on, so it is switched off first.
     */
    @Override
    public void end() {
        // Nothing collected: no GL call, and texturing is left as it was.
        if (numVertices == 0) return;
        GL10 gl = DoodleGlobals.view.gl10;
        gl.glDisable(GL10.GL_TEXTURE_2D);
        positionBuffer.clear();
        // flip leaves position 0 and the limit at the copied count for glVertexPointer; stride 0
        // means tightly packed.
        positionBuffer.put(positions, 0, numVertices * 2).flip();
        colorBuffer.clear();
        colorBuffer.put(colors, 0, numVertices * 4).flip();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, positionBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glDrawArrays(primitiveType, 0, numVertices);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Texturing stays off afterwards; SpriteBatch.begin turns it back on.
        numVertices = 0;
    }

    @Override
    public int getNumVertices() {
        return numVertices;
    }

    @Override
    public int getMaxVertices() {
        return maxVertices;
    }
}
