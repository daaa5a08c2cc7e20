/*
 * VertexArray picks its GL calls from usage, numComponents and offset, and looks up shader
 * locations by alias.
 */
package com.alvovel.mobile.mesh;

/**
 * One attribute of a vertex. Usage: 0 position, 1 color, 2 packed color, 3 normal, 4 texture
 * coordinates. VertexAttributes sets offset, in bytes.
 */
public final class VertexAttribute {
    public final int usage;
    public final int numComponents;
    /**
     * Not final and unset here, so VertexAttributes can fill it in after construction.
     */
    public int offset;
    public final String alias;

    public VertexAttribute(int usage, int numComponents, String alias) {
        this.usage = usage;
        this.numComponents = numComponents;
        this.alias = alias;
    }
}
