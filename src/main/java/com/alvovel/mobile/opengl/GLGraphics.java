/*
 * Builds this package's GLSurfaceView around an Android renderer and hands it out as a View; setGL
 * is called with each new context's GL10, and it also nulls the ES 2 and buffer-object slots here
 * and in GLContext. Gl10Base lets code written against GlBase reach that same GL10. contextLost is
 * only stored here; whoever sets it decides what it means.
 */
package com.alvovel.mobile.opengl;

import android.app.Activity;
import android.opengl.GLSurfaceView.Renderer;
import android.view.View;

import com.alvovel.mobile.app.GLContext;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the engine's GL view and the GL of its current context. The engine asks for an OpenGL ES 1
 * context, so only gl10 and gl are set; gl20 and vboGl stay null.
 */
public final class GLGraphics {
    private final GLSurfaceView view;
    /**
     * Every call through gl goes straight to gl10 by way of Gl10Base.
     */
    public GlBase gl;
    public GL10 gl10;
    public GL20 gl20;
    public GL11 vboGl;
    private boolean contextLost = false;

    public GLGraphics(Activity activity, Renderer renderer) {
        view = new GLSurfaceView(activity, renderer);
    }

    public View getView() {
        return view;
    }

    public void setGL(GL10 gl10) {
        this.gl10 = gl10;
        // A new wrapper on every call, so none from an earlier context is kept.
        this.gl = new Gl10Base(gl10);
        // The chained assignment keeps this field and the static GLContext slot equal, both null.
        gl20 = GLContext.gl20 = null;
        vboGl = GLContext.gl11 = null;
    }

    public boolean isContextLost() {
        return contextLost;
    }

    public void setContextLost(boolean lost) {
        contextLost = lost;
    }

    public void requestRender() {
        // Forwards to this object's view; GameRenderer reaches the view through DoodleGlobals
        // instead.
        view.requestRender();
    }

    /** GlBase over a GL10. */
    private static final class Gl10Base implements GlBase {
        private final GL10 gl;

        Gl10Base(GL10 gl) {
            this.gl = gl;
        }

        /**
         * Every method passes its arguments through unchanged, with no state or checks of its own.
         */
        public void glBindTexture(int target, int texture) { gl.glBindTexture(target, texture); }
        public void glBlendFunc(int sfactor, int dfactor) { gl.glBlendFunc(sfactor, dfactor); }
        public void glClear(int mask) { gl.glClear(mask); }
        public void glClearColor(float red, float green, float blue, float alpha) { gl.glClearColor(red, green, blue, alpha); }
        public void glDeleteTextures(int n, IntBuffer textures) { gl.glDeleteTextures(n, textures); }
        public void glDepthMask(boolean flag) { gl.glDepthMask(flag); }
        public void glDisable(int cap) { gl.glDisable(cap); }
        public void glDrawArrays(int mode, int first, int count) { gl.glDrawArrays(mode, first, count); }
        public void glDrawElements(int mode, int count, int type, Buffer indices) { gl.glDrawElements(mode, count, type, indices); }
        public void glEnable(int cap) { gl.glEnable(cap); }
        public void glGenTextures(int n, IntBuffer textures) { gl.glGenTextures(n, textures); }
        public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) { gl.glReadPixels(x, y, width, height, format, type, pixels); }
        public void glScissor(int x, int y, int width, int height) { gl.glScissor(x, y, width, height); }
        public void glTexParameterf(int target, int pname, float param) { gl.glTexParameterf(target, pname, param); }
        public void glViewport(int x, int y, int width, int height) { gl.glViewport(x, y, width, height); }
    }
}
