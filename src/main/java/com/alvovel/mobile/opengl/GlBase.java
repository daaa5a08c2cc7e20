package com.alvovel.mobile.opengl;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * 基础的GL接口，只包含1.0版本的函数
 * */
public interface GlBase {

    void glBindTexture(int target, int texture);

    void glBlendFunc(int sfactor, int dfactor);

    void glClear(int mask);

    void glClearColor(float red, float green, float blue, float alpha);

    /**
     * @param n
     * @param textures buffer should be the size of sizeof(GLuint) * n 
     */
    void glDeleteTextures(int n, IntBuffer textures);

    void glDepthMask(boolean flag);

    void glDisable(int cap);

    void glDrawArrays(int mode, int first, int count);

    /**
     * Indices are read from client memory here; the int overload in GL20 takes an offset into a
     * bound element buffer instead.
     */
    void glDrawElements(int mode, int count, int type, Buffer indices);

    void glEnable(int cap);

    /**
     * @param n
     * @param textures buffer should be the size of sizeof(GLuint) * n 
     */
    void glGenTextures(int n, IntBuffer textures);

    /**
     * ByteBuffer pixels should be direct.
     */
    void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels);

    /**
     * The scissor box clips only after GL_SCISSOR_TEST has been enabled through glEnable.
     */
    void glScissor(int x, int y, int width, int height);

    void glTexParameterf(int target, int pname, float param);

    void glViewport(int x, int y, int width, int height);

}
