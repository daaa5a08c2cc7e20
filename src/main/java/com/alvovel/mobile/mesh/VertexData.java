/*
 * VertexArray and VertexBufferObjectSubData implement this; VertexArray reads setVertices's count
 * as floats, not vertices.
 */
package com.alvovel.mobile.mesh;

/**
 * Vertex storage of a mesh, bound for a shader or, legacy, for fixed-function client arrays.
 */
public interface VertexData {
    int getNumVertices();

    void setVertices(float[] vertices, int count);

    VertexAttributes getAttributes();

    void bind(ShaderProgram shader);

    void unbind(ShaderProgram shader);

    void bindLegacy();

    void unbindLegacy();
}
