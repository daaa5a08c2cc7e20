package com.alvovel.mobile.graphics;

/**
 * Vertex Buffer Object modes enumerated.
 */
public enum VertexMode {
    /** Pure Vertex Arrays with no VBO. */
    VertexArray,
    /** Vertex buffer objects. */
    VertexBufferObject,
    /** Vertex buffer objects updated with sub data. */
    VertexBufferObjectSubData,
    }
