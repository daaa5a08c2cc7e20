/*
 * Adapts VertexBufferObject to VertexData by forwarding every call unchanged, including the legacy
 * bind and unbind, so the wrapped buffer decides how vertices are stored, counted and bound.
 * Nothing is kept here except that buffer, so this object can stand wherever a VertexData is
 * expected without changing behaviour.
 */
package com.alvovel.mobile.graphics.mesh;

import com.alvovel.mobile.mesh.ShaderProgram;
import com.alvovel.mobile.mesh.VertexAttribute;
import com.alvovel.mobile.mesh.VertexAttributes;
import com.alvovel.mobile.mesh.VertexBufferObject;
import com.alvovel.mobile.mesh.VertexData;

/**
 * Vertices in a buffer object; reached only in a context with buffer objects, which the engine
 * does not ask for. Updates go through VertexBufferObject.
 */
public final class VertexBufferObjectSubData implements VertexData {
    private final VertexBufferObject buffer;

    public VertexBufferObjectSubData(int numVertices, VertexAttribute... attributes) {
        // The attributes and vertex count go straight to the wrapped buffer; this class never
        // reads them.
        buffer = new VertexBufferObject(numVertices, attributes);
    }

    @Override
    public int getNumVertices() {
        return buffer.getNumVertices();
    }

    @Override
    public void setVertices(float[] vertices, int count) {
        buffer.setVertices(vertices, count);
    }

    @Override
    public VertexAttributes getAttributes() {
        return buffer.getAttributes();
    }

    @Override
    public void bind(ShaderProgram shader) {
        buffer.bind(shader);
    }

    @Override
    public void unbind(ShaderProgram shader) {
        buffer.unbind(shader);
    }

    @Override
    public void bindLegacy() {
        buffer.bindLegacy();
    }

    @Override
    public void unbindLegacy() {
        buffer.unbindLegacy();
    }
}
