/*
 * Maps surface callbacks onto a render thread: surface creation resumes it, size changes pass
 * through, and surface destruction pauses it. pause() and resume() set a separate paused flag that
 * the view's owner controls. Detaching from the window stops the thread and waits for it to end.
 * Every view shares one ThreadManager, whose lock and EGL owner let a single render thread hold
 * the EGL context at a time.
 */
package com.alvovel.mobile.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView.Renderer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * The view the engine draws in. Its RenderThread starts when the view is made and renders
 * continuously while the view has a surface and is not paused.
 */
public final class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, PausableView {
    /**
     * Static, so the one-owner rule holds across every GLSurfaceView in the process.
     */
    static final ThreadManager threadManager = new ThreadManager();
    final Renderer renderer;
    RenderThread renderThread;
    boolean sizeChanged = false;

    public GLSurfaceView(Context context, Renderer renderer) {
        super(context);
        this.renderer = renderer;
        getHolder().addCallback(this);
        renderThread = new RenderThread(this);
        renderThread.start();
    }

    public void requestRender() {
        renderThread.requestRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderThread.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        renderThread.onSurfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.onPause();
    }

    @Override
    public void pause() {
        renderThread.setPaused(true);
    }

    @Override
    public void resume() {
        renderThread.setPaused(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Blocks until the render thread has ended, so no frame is drawn after the view leaves the
        // window; super runs only afterwards.
        renderThread.requestExitAndWait();
        super.onDetachedFromWindow();
    }

    /**
     * Lets one RenderThread at a time hold the EGL context, and wakes waiters when a thread ends.
     */
    static final class ThreadManager {
        private RenderThread eglOwner;

        /**
         * Marks the thread exited and drops its EGL ownership under the manager's lock, then wakes
         * every thread waiting on the manager.
         */
        synchronized void threadExiting(RenderThread thread) {
            thread.exited = true;
            if (eglOwner == thread) {
                eglOwner = null;
            }
            notifyAll();
        }

        boolean tryAcquireEglContext(RenderThread thread) {
            // Succeeds when nobody owns the context or this thread already does, so a repeat call
            // by the owner still returns true; ownership by another thread gives false.
            if (eglOwner == null || eglOwner == thread) {
                eglOwner = thread;
                return true;
            }
            return false;
        }

        void releaseEglContext(RenderThread thread) {
            if (eglOwner == thread) {
                eglOwner = null;
            }
            notifyAll();
        }

        void onThreadPausing() {
        }

        /** EGL is given up whenever the thread pauses. */
        boolean shouldTerminateEglWhenPausing() {
            return true;
        }

        void checkGlDriver(GL10 gl) {
        }
    }
}
