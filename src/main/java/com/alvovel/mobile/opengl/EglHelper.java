/*
 * Wraps the EGL calls of one render thread in the order they must run: start sets up display and
 * context, createSurface makes a window surface current and returns its GL, swap presents a frame,
 * and finish releases context and display. The EGL object, display, surface and config are
 * package-visible fields for callers in this package, and createSurface and swap need a successful
 * start first.
 */
package com.alvovel.mobile.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL display, context and window surface of a RenderThread. EGL is touched only from start()
 * on, so a thread whose view never gets a surface never reaches it.
 */
final class EglHelper {
    private final GLSurfaceView view;
    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLSurface eglSurface;
    EGLConfig eglConfig;
    private EGLContext eglContext;

    EglHelper(GLSurfaceView view) {
        this.view = view;
    }

    /**
     * Initialises the display and makes an OpenGL ES 1 context for the chosen configuration.
     */
    void start() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the EGL major and minor version into the two-element array, which
        // is never read.
        if (eglDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(eglDisplay, new int[2])) {
            throw new RuntimeException("eglInitialize failed");
        }
        eglConfig = new ConfigChooser().chooseConfig(egl, eglDisplay);
        // With no attribute list, EGL makes a context of client version 1.
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            // Set back to null so finish skips a context that was never made.
            eglContext = null;
            throw new RuntimeException("eglCreateContext failed");
        }
        eglSurface = null;
    }

    /**
     * Makes the window surface on the view's holder current; null when no surface can be made.
     */
    GL createSurface() {
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, view.getHolder(), null);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            return null;
        }
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            return null;
        }
        return eglContext.getGL();
    }

    boolean swap() {
        // false when eglSwapBuffers fails; handling that is left to the caller.
        return egl.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /**
     * Destroys the context and terminates the display; calling it again does nothing.
     */
    void finish() {
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
}
