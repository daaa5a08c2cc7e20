/*
 * Adapts IndexBufferObject to IndexData by forwarding every call unchanged, keeping no state of
 * its own besides the wrapped buffer. What any call does, including what count means in setIndices
 * and what invalidate does, is decided by IndexBufferObject alone.
 */
package com.alvovel.mobile.graphics.mesh;

import com.alvovel.mobile.mesh.IndexBufferObject;
import com.alvovel.mobile.mesh.IndexData;

import java.nio.ShortBuffer;

/**
 * Indices in a buffer object for OpenGL ES 1.1; reached only in a context with buffer objects,
 * which the engine does not ask for. The work is IndexBufferObject's.
 */
public final class IndexBufferObjectLegacy implements IndexData {
    private final IndexBufferObject buffer;

    public IndexBufferObjectLegacy(int maxIndices) {
        // The wrapped buffer is made with room for maxIndices when this object is built.
        buffer = new IndexBufferObject(maxIndices);
    }

    @Override
    public int getNumIndices() {
        return buffer.getNumIndices();
    }

    @Override
    public void setIndices(short[] indices, int count) {
        buffer.setIndices(indices, count);
    }

    @Override
    public ShortBuffer getBuffer() {
        return buffer.getBuffer();
    }

    @Override
    public void bind() {
        buffer.bind();
    }

    @Override
    public void unbind() {
        buffer.unbind();
    }

    @Override
    public void invalidate() {
        buffer.invalidate();
    }
}
