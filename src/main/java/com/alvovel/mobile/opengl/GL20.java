/*
 * Declares the OpenGL ES 2 calls layered on the 1.0 set in GlBase: buffer objects, shader and
 * program setup, attribute and uniform lookup, and drawing from bound buffers. Per the GL
 * standard, a program is built by creating, sourcing and compiling shaders, then attaching them
 * and linking before glUseProgram. The int-offset overloads read from the currently bound buffer
 * object.
 */
package com.alvovel.mobile.opengl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/** <p>
 * An interface that wraps the OpenGL ES 2 API in a single class.
 * </p>*/
public interface GL20 extends GlBase {

    void glAttachShader(int program, int shader);

    void glBindBuffer(int target, int buffer);

    void glBufferData(int target, int size, Buffer data, int usage);

    void glBufferSubData(int target, int offset, int size, Buffer data);

    void glCompileShader(int shader);

    int glCreateProgram();

    int glCreateShader(int type);

    void glDeleteShader(int shader);

    void glDisableVertexAttribArray(int index);

    /**
     * indices is a byte offset into the bound element array buffer, unlike the Buffer overload in
     * GlBase.
     */
    void glDrawElements(int mode, int count, int type, int indices);

    void glEnableVertexAttribArray(int index);

    void glGenBuffers(int n, IntBuffer buffers);

    /**
     * Returns the attribute's name and writes its size and type into the given buffers.
     */
    String glGetActiveAttrib(int program, int index, IntBuffer size, Buffer type);

    String glGetActiveUniform(int program, int index, IntBuffer size, Buffer type);

    int glGetAttribLocation(int program, String name);

    String glGetProgramInfoLog(int program);

    void glGetProgramiv(int program, int pname, IntBuffer params);

    String glGetShaderInfoLog(int shader);

    void glGetShaderiv(int shader, int pname, IntBuffer params);

    int glGetUniformLocation(int program, String name);

    void glLinkProgram(int program);

    void glShaderSource(int shader, String string);

    void glUniform1i(int location, int x);

    void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value);

    void glUseProgram(int program);

    void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer buffer);

    void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int ptr);
}
