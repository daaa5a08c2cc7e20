/*
 * Wraps a program handle and looks up attribute locations through GLContext.gl20; VertexArray.bind
 * uses them to point each attribute.
 */
package com.alvovel.mobile.mesh;

import com.alvovel.mobile.app.GLContext;

/**
 * A linked OpenGL ES 2 program; reached only in an ES 2 context.
 */
public final class ShaderProgram {
    private final int program;

    public ShaderProgram(int program) {
        this.program = program;
    }

    public int getAttributeLocation(String alias) {
        return GLContext.gl20.glGetAttribLocation(program, alias);
    }
}
