/*
 * Runs one GLSurfaceView's renderer on its own thread and coordinates it with caller threads
 * through the monitor of GLSurfaceView.threadManager. The public methods set request flags under
 * that monitor, notify, and mostly wait until runLoop has acted on them. runLoop reads the flags
 * under the same monitor, releases or acquires the EGL context and surface, and then breaks out to
 * run a queued event or draw one frame without holding the lock. The context slot is taken from
 * and returned to threadManager, and run reports threadExiting when the loop ends.
 */
package com.alvovel.mobile.opengl;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * RenderThread是一个后台OpenGL渲染线程。
 */
final class RenderThread extends Thread {

	/**
	 * Source of the renderer callbacks and of the sizeChanged flag that onSurfaceChanged sets and
	 * the loop clears.
	 */
	private GLSurfaceView view;
    private EglHelper eglHelper;
    /**
     * Checked by every blocking method so that a wait ends once the thread has gone.
     */
    boolean exited;
    
    private boolean exitRequested;
    // 表面是否存在
    private boolean hasSurface;
    // 是否正在等待表面
    private boolean waitingForSurface;
    /**
     * Set by requestReleaseEglContext; the loop then drops the surface and context and skips the
     * next context acquisition once.
     */
    private boolean releaseRequested;
    
    // 是否已暂停
    private boolean paused;
    // 请求的暂停状态
    private boolean requestPaused;
    /**
     * Cleared by onSurfaceChanged and set by the loop on the pass after a resized frame was drawn,
     * which ends onSurfaceChanged's wait.
     */
    private boolean renderDone;
    
    /**
     * Runnables are taken oldest first, one per pass and ahead of any frame, and each runs outside
     * the lock.
     */
    private ArrayList eventQueue;
    private int renderMode;
    private boolean renderRequested;
    private int width;
    private int height;
    // 是否持有EGL上下文
    private boolean eglContextValid;
    // 是否持有EGL表面
    private boolean haveEglSurface;
    
    public RenderThread(GLSurfaceView theView) {
        this.exitRequested = false;
        this.hasSurface = false;
        this.waitingForSurface = false;
        this.releaseRequested = false;
        this.paused = false;
        this.requestPaused = false;
        this.renderDone = false;
        this.eventQueue = new ArrayList();
        this.width = 0;
        this.height = 0;
        // renderMode 1 lets canRender pass without renderRequested, so frames are drawn
        // continuously; width and height stay 0 until onSurfaceChanged, which keeps canRender
        // false.
        this.renderMode = 1;
        this.view = theView;
    }
    
    private void runLoop() throws InterruptedException {
        this.eglHelper = new EglHelper(this.view);
        this.eglContextValid = false;
        this.haveEglSurface = false;
        Runnable event = null;
        // 刚释放过EGL上下文，本轮不再申请
        boolean justReleasedContext = false;
        // wantRenderNotification marks a frame that carries a resize; once that frame is drawn,
        // doRenderNotification makes the next locked pass set renderDone and notify.
        boolean doRenderNotification = false;
        boolean wantRenderNotification = false;
        // EGL上下文丢失
        boolean lostEglContext = false;
        // Set when the loop claims a surface under the lock; the EGL surface itself is created
        // after the lock is dropped.
        boolean createEglSurface = false;
        // The frame's GL and a size change to hand to the renderer outside the lock.
        GL10 gl = null;
        boolean sizeChanged = false;
        int w = 0, h = 0;
        
        try {
            while(true) {
                // Every shared flag is read and written under this monitor; the inner loop ends
                // only by breaking out with an event or a frame to draw, or by returning on exit.
                synchronized(GLSurfaceView.threadManager) {
                    while(true) {
                        if(this.exitRequested) {
                            return;
                        }

                        if(!this.eventQueue.isEmpty()) {
                            event = (Runnable)this.eventQueue.remove(0);
                            break;
                        }
                        
                        // paused is changed only here, so setPaused waits for this copy from
                        // requestPaused.
                        if(this.paused != this.requestPaused) {
                            this.paused = this.requestPaused;
                            GLSurfaceView.threadManager.notifyAll();
                        }

                        if(this.releaseRequested) {
                            this.releaseSurface();
                            this.releaseContext();
                            this.releaseRequested = false;
                            justReleasedContext = true;
                        }
                        
                        // Set after a failed swap; dropping the surface and context here lets a
                        // later canRender pass acquire fresh ones.
                        if(lostEglContext) {
                            this.releaseSurface();
                            this.releaseContext();
                            lostEglContext = false;
                        }

                        // A pause with a live surface gives up both the surface and the context
                        // and reports the pause to threadManager.
                        if(this.haveEglSurface && this.paused) {
                            this.releaseSurface();
                            GLSurfaceView.threadManager.onThreadPausing();
                            this.releaseContext();
                            if(GLSurfaceView.threadManager.shouldTerminateEglWhenPausing()) {
                                this.eglHelper.finish();
                            }
                        }

                        // hasSurface false means onPause ran. Setting waitingForSurface
                        // acknowledges that and releases onPause, which waits on this flag.
                        if(!this.hasSurface && !this.waitingForSurface) {
                            if(this.haveEglSurface) {
                                this.releaseSurface();
                            }
                            this.waitingForSurface = true;
                            GLSurfaceView.threadManager.notifyAll();
                        }

                        // Once onResume sets hasSurface again, clearing waitingForSurface lets
                        // onResume return.
                        if(this.hasSurface && this.waitingForSurface) {
                            this.waitingForSurface = false;
                            GLSurfaceView.threadManager.notifyAll();
                        }

                        if(doRenderNotification) {
                            this.renderDone = true;
                            GLSurfaceView.threadManager.notifyAll();
                            doRenderNotification = false;
                            wantRenderNotification = false;
                        }

                        if(this.canRender()) {
                            if(!this.eglContextValid) {
                                // Skips one acquisition right after a requested release;
                                // otherwise, if threadManager refuses the context, eglContextValid
                                // stays false, no surface is claimed and the thread waits below.
                                if(justReleasedContext) {
                                    justReleasedContext = false;
                                } else if(GLSurfaceView.threadManager.tryAcquireEglContext(this)) {
                                    try {
                                        this.eglHelper.start();
                                    } catch (RuntimeException e) {
                                        // Hands the context slot back to threadManager before the
                                        // exception ends the loop.
                                        GLSurfaceView.threadManager.releaseEglContext(this);
                                        throw e;
                                    }

                                    this.eglContextValid = true;
                                    GLSurfaceView.threadManager.notifyAll();
                                }
                            }

                            if(this.eglContextValid && !this.haveEglSurface) {
                                // haveEglSurface is set before the surface exists;
                                // createEglSurface makes the unlocked part create it.
                                this.haveEglSurface = true;
                                createEglSurface = true;
                            }

                            if(this.haveEglSurface) {
                            	// 如果View需要更新数据
                                if(this.view.sizeChanged) {
                                    this.view.sizeChanged = false;
                                    sizeChanged = true;
                                    w = this.width;
                                    h = this.height;
                                    wantRenderNotification = true;
                                } else {
                                    // After a size change renderRequested stays set, so on-demand
                                    // mode draws one more frame after the resized one.
                                    this.renderRequested = false;
                                }

                                GLSurfaceView.threadManager.notifyAll();
                                break;
                            }
                        }

                        // Releases the monitor until a caller or threadManager notifies, then
                        // every check above runs again.
                        GLSurfaceView.threadManager.wait();
                    }
                }

                if (event != null) {
					event.run();
                    event = null;
                    // After an event the loop goes back to the lock without drawing a frame.
                    continue;
                }
                
                if (createEglSurface) {
                    this.view.getHolder();
                    gl = (GL10)this.eglHelper.createSurface();
                    if (gl == null) {
                        // A null GL ends the loop; the finally block then releases the surface and
                        // context.
                        return;
                    }

                    GLSurfaceView.threadManager.checkGlDriver(gl);
                    createEglSurface = false;
                    this.view.renderer.onSurfaceCreated(gl, this.eglHelper.eglConfig);
                }

                if (sizeChanged) {
                    sizeChanged = false;
                    // Uses the width and height copied under the lock, so later calls to
                    // onSurfaceChanged cannot change them mid-frame.
                    this.view.renderer.onSurfaceChanged(gl, w, h);
                }
                this.view.renderer.onDrawFrame(gl);
                
                if (!this.eglHelper.swap()) {
                    // A failed swap only sets a flag; the next locked pass releases the surface
                    // and context.
                    lostEglContext = true;
                }
                
                if (wantRenderNotification) {
                    doRenderNotification = true;
                }
            }
        } finally {
            // Runs on every exit, by return or exception, so the context slot goes back to
            // threadManager.
            synchronized(GLSurfaceView.threadManager) {
                this.releaseSurface();
                this.releaseContext();
            }
        }
    }

    /**
     * Example: before onSurfaceChanged the width is 0, so this is false and the loop waits even
     * with hasSurface set.
     */
    private boolean canRender() {
        // Requires: not paused, hasSurface set by onResume, both sizes above 0, and either a
        // pending request or renderMode 1.
        return !this.paused && this.hasSurface && this.width > 0 && this.height > 0 && (this.renderRequested || this.renderMode == 1);
    }

    public final void onResume() {
        synchronized(GLSurfaceView.threadManager) {
            this.hasSurface = true;
            GLSurfaceView.threadManager.notifyAll();

            // Waits for the render thread to clear waitingForSurface. exited ends the wait if the
            // thread is gone. Interrupt status is restored and the loop keeps waiting.
            while(this.waitingForSurface && !this.exited) {
                try {
                    GLSurfaceView.threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }

    public final void onSurfaceChanged(int w, int h) {
        synchronized(GLSurfaceView.threadManager) {
            this.width = w;
            this.height = h;
            this.view.sizeChanged = true;
            this.renderRequested = true;
            this.renderDone = false;
            GLSurfaceView.threadManager.notifyAll();

            // Waits for renderDone only while the current render thread has a context and a
            // surface and can render; otherwise no frame will come, and the call returns at once.
            while(!this.exited && !this.paused && !this.renderDone && this.view.renderThread != null) {
                // 当前渲染线程的环境合法并且是需要渲染的，才可进行阻塞，若要新建环境，则不阻塞。
                RenderThread theRenderThread = this.view.renderThread;
                if(!theRenderThread.eglContextValid || !theRenderThread.haveEglSurface || !theRenderThread.canRender()) {
                    break;
                }

                try {
                    GLSurfaceView.threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }
    
    public final void onPause() {
        synchronized(GLSurfaceView.threadManager) {
            // Blocks until the render thread acknowledges by setting waitingForSurface.
            this.hasSurface = false;
            GLSurfaceView.threadManager.notifyAll();

            while(!this.waitingForSurface && !this.exited) {
                try {
                    GLSurfaceView.threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }
    
    /**
     * Asks the thread to pause or go on. A pause releases the surface and the context; blocks
     * until the thread has taken the new state or has exited.
     */
    public final void setPaused(boolean paused) {
        synchronized(GLSurfaceView.threadManager) {
            this.requestPaused = paused;
            GLSurfaceView.threadManager.notifyAll();

            while(this.paused != paused && !this.exited) {
                try {
                    GLSurfaceView.threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }

    /**
     * Asks for one more frame, for the times the thread does not render continuously.
     */
    public final void requestRender() {
        synchronized(GLSurfaceView.threadManager) {
            this.renderRequested = true;
            GLSurfaceView.threadManager.notifyAll();
        }
    }

    /**
     * The loop returns at its next check of exitRequested, and this call waits for exited.
     */
    public final void requestExitAndWait() {
        synchronized(GLSurfaceView.threadManager) {
            this.exitRequested = true;
            GLSurfaceView.threadManager.notifyAll();
            
            while(!this.exited) {
                try {
                    GLSurfaceView.threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }
    
    public final void requestReleaseEglContext() {
        // Does not take the monitor itself; callers must hold threadManager's lock, since
        // notifyAll without it throws IllegalMonitorStateException.
        this.releaseRequested = true;
        GLSurfaceView.threadManager.notifyAll();
    }
    
    @Override
    public final void run() {
        // Names the thread with its id, e.g. GLThread 12.
        this.setName("GLThread " + this.getId());

        try {
            this.runLoop();
        } catch (InterruptedException e) {
            // An interrupt during the loop's wait ends the thread quietly; the finally block still
            // reports it.
            return;
        } finally {
            GLSurfaceView.threadManager.threadExiting(this);
        }
    }
    
    private void releaseSurface() {
        // Unbinds the surface and context through eglMakeCurrent, destroys the surface, then drops
        // its reference.
        if(this.haveEglSurface) {
            this.haveEglSurface = false;
            EglHelper helper = this.eglHelper;
            if(helper.eglSurface != null && helper.eglSurface != EGL10.EGL_NO_SURFACE) {
                helper.egl.eglMakeCurrent(helper.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                helper.egl.eglDestroySurface(helper.eglDisplay, helper.eglSurface);
                helper.eglSurface = null;
            }
        }

    }

    private void releaseContext() {
        // Acts only while a context is held, so repeated calls, as from the pause path and the
        // finally block, do nothing more.
        if(this.eglContextValid) {
            this.eglHelper.finish();
            this.eglContextValid = false;
            GLSurfaceView.threadManager.releaseEglContext(this);
        }

    }
}
