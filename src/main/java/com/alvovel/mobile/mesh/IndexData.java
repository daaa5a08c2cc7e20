/*
 * IndexBufferObjectLegacy implements this by forwarding every call to an IndexBufferObject.
 */
package com.alvovel.mobile.mesh;

import java.nio.ShortBuffer;

/**
 * Index storage of a mesh.
 */
public interface IndexData {
    int getNumIndices();

    void setIndices(short[] indices, int count);

    ShortBuffer getBuffer();

    void bind();

    void unbind();

    void invalidate();
}
