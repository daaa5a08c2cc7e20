/*
 * Declares the buffer-object calls the vertex and index buffers are written against;
 * GLGraphics.setGL leaves it null, so an implementation is needed only in a context that has
 * buffer objects.
 */
package com.alvovel.mobile.opengl;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * OpenGL ES 1.1 buffer objects, as the engine's vertex and index buffers use them. Pointers are
 * offsets into the bound buffer.
 */
public interface GL11 extends GlBase {
    void glGenBuffers(IntBuffer buffers);

    void glBindBuffer(int target, int buffer);

    void glBufferData(int target, int size, Buffer data, int usage);

    void glBufferSubData(int target, int size, Buffer data);

    void glEnableClientState(int array);

    void glDisableClientState(int array);

    void glVertexPointer(int size, int stride, int offset);

    void glColorPointer(int size, int type, int stride, int offset);

    void glNormalPointer(int stride, int offset);

    void glClientActiveTexture(int texture);

    void glTexCoordPointer(int size, int stride, int offset);

    /**
     * Takes only a count; mode, index type and offset are left to the implementation.
     */
    void drawElements(int count);
}
