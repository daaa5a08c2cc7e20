package com.alvovel.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alvovel.mobile.callback.GameCallbacks;
import com.alvovel.mobile.callback.LifecycleCallbacks;
import com.alvovel.mobile.callback.Marker;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.MeshBatch;
import com.alvovel.mobile.graphics.TextureAtlas;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.input.InputManager;
import com.alvovel.mobile.opengl.GLGraphics;
import com.alvovel.mobile.opengl.PausableView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Activity that hosts the OpenGL view and runs the game loop on the
 * rendering thread.  Lifecycle requests from the activity thread are handed
 * to the rendering thread through a lock with wait/notify.
 */
public class DoodleActivity extends Activity implements Renderer {
    private GLGraphics glView;
    private InputManager inputManager;
    /**
     * Zero-length array used only as a monitor; it guards rendering, pausing, destroying and
     * needsReload between the activity and render threads.
     */
    private byte[] lock = new byte[0];
    private boolean rendering = false, needsReload = false, pausing = false,
            destroying = false, initialized = false, skipFrame = false,
            listenerStarted = false, firstResume = true;
    private long lastFrameTime;
    private GameCallbacks app;
    private LifecycleCallbacks listener;
    private Marker capture;
    private boolean captureRequested;

    /**
     * Surface size from onSurfaceChanged; the frame capture reads exactly this many pixels.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * @param app
     *            The application being served by the activity.
     * @param settings
     *            The project settings.
     */
    protected final void initialize(GameCallbacks app, DoodleSettings settings) {
        // Order matters: the view must be in DoodleGlobals before InputManager is built from
        // DoodleGlobals.view.getView().
        DoodleGlobals.activity = this;
        DoodleGlobals.settings = settings;
        glView = new GLGraphics(this, this);
        DoodleGlobals.view = glView;
        inputManager = new InputManager(this, DoodleGlobals.view.getView());
        DoodleGlobals.input = inputManager;

        this.app = app;
        setContentView(DoodleGlobals.view.getView());
    }

    /**
     * Sets the listener for the application.  The listener receives alerts
     * of changes to the lifecycle state of the application.
     * 
     * @param listener Application listener.
     */
    public final void setListener(LifecycleCallbacks listener) {
        this.listener = listener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so subclasses call super.onCreate
        // before initialize.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags( 
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        // Clearing the globals drops the static references to this activity and its view.
        DoodleGlobals.activity = null;
        DoodleGlobals.view = null;
        DoodleGlobals.input = null;
        DoodleGlobals.settings = null;

        super.onDestroy();
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        // Flags are copied under the lock and acted on after it, so the activity thread is not
        // blocked while the game callbacks run.
        boolean isResumed, isPausing, isDestroying, isReload;
        
        /* Take over the state changes requested by the activity thread. */
        synchronized (lock) {
            isResumed = rendering;
            isPausing = pausing;
            isDestroying = destroying;
            isReload = needsReload;

            if (needsReload) {
                needsReload = false;
            }

            /* Acknowledge a pause request made by the activity thread. */
            if (pausing) {
                pausing = false;
                // The waiting onPause is released here, before app.pause() runs further down in
                // this same frame.
                lock.notifyAll();
            }

            /* Acknowledge a destroy request made by the activity thread. */
            if (destroying) {
                destroying = false;
                lock.notifyAll();
            }
        }

        /* Reinitialize after returning from a pause. */
        if ( isReload ) {
            app.start();
        }

        /* Render one frame while rendering is active. */
        if (isResumed ) {
            DoodleGlobals.view.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            /* While the worker is loading, only apply finished uploads */
            if ( TaskQueue.isWorkerRunning() ) {
                if (listener != null) {
                    listenerStarted = false;
                    listener.drawFrame();
                }
                // onSurfaceChanged sets skipFrame, so the first frame after a worker starts
                // applies no uploads.
                if ( skipFrame ) {
                    skipFrame = false;
                } else {
                    TaskQueue.runPending();
                }
                
                // The clock restarts on each loading frame so the first update after loading is
                // not handed the whole loading time.
                lastFrameTime = SystemClock.uptimeMillis();
                // Input arriving while loading is discarded.
                DoodleGlobals.input.clearEvents();
                return;
            }

            // Runs once per loading phase: the listener is released and a texture cleanup is
            // queued, which the following runPending performs.
            if ( listener != null && !listenerStarted ) {
                listenerStarted = true;
                listener.release();
                TaskQueue.requestCleanup();
            }
            TaskQueue.runPending();

            /* If more than 12 ms have passed since the last update, update
             * the animation */
            long ticks = SystemClock.uptimeMillis();
            long diff = (ticks - lastFrameTime); 
            
            // A 100 ms stall calls update(40). Afterwards diff holds the update-and-render time,
            // so 5 ms of work sleeps 11 ms, keeping frames near 16 ms. Without an update, a diff
            // of 8 ms also sleeps 8 ms.
            if (diff > 12) {
                lastFrameTime = ticks;

                if (diff > 40) {
                    diff = 40; /* Don't update more than 40 ms */
                }

                DoodleGlobals.input.dispatchEvents();
                app.update(diff);
                // Uploads requested during update are applied before render draws.
                TaskQueue.runPending();
                app.render();
                diff = SystemClock.uptimeMillis() - ticks;
            }

            if (diff < 16) {
                try {
                    Thread.sleep(16 - diff);
                } catch (Exception e) {
                }
            } else {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }

            if (captureRequested ) {
                if (capture != null) {
                    int w = this.screenWidth, h = this.screenHeight;

                    int bitmapBuffer[] = new int[w * h];
                    int bitmapSource[] = new int[w * h];
                    IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
                    intBuffer.position(0);
                    DoodleGlobals.view.gl.glReadPixels(0, 0, w, h,
                            GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
                    /* Swap red and blue and flip the image vertically */
                    for (int i = 0; i < h; i++) { 
                        for (int j = 0; j < w; j++) {
                            // glReadPixels writes RGBA bytes; on a little-endian device each int
                            // reads 0xAABBGGRR, and the swap yields Bitmap's 0xAARRGGBB, e.g.
                            // 0xFF332211 becomes 0xFF112233. GL rows start at the bottom, hence
                            // the flipped row index.
                            int texturePixel = bitmapBuffer[i * w + j];   
                            int blue = (texturePixel >> 16) & 0xff; 
                            int red = (texturePixel << 16) & 0x00ff0000; 
                            int pixel = (texturePixel & 0xff00ff00) | red | blue;
                            bitmapSource[ ( h - i - 1 ) * w + j] = pixel;
                        }                
                    }

                    Bitmap.createBitmap(bitmapSource,
                            w, h, Bitmap.Config.ARGB_4444);
                }
                captureRequested = false;
            }
        }

        /* Pause rendering based on a request from the activity thread. */
        if (isPausing) {
            app.pause();
        }

        /* Shutdown rendering based on a request from the activity thread. */
        if (isDestroying) {
            app.destroy();
        }
    }

    /**
     * Halts the rendering thread and, when the activity is finishing,
     * releases the cached resources and destroys the rendering state.
     */
    @Override
    public void onPause() {
        boolean isGLContextLost = glView.isContextLost();

        // The context is marked lost only while this method runs; the entry value is restored
        // below.
        glView.setContextLost(true);
        
        /* Pause the render thread and wait for it to halt rendering */ 
        synchronized (lock) {
            // Waits only if rendering was active; the render thread clears pausing in its next
            // onDrawFrame, and an interrupt just logs and keeps waiting.
            if (rendering) {
                rendering = false;
                pausing = true;
                while (pausing) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Log.w("DoodleEngine", "onPause, waiting for pause bug");
                    }
                }
            }
        }

        /* If the activity is finishing, release the resources the 
         * activity uses. */
        if ( isFinishing() ) {
            // Caches are released before the destroy request. Both waits need the render thread
            // still drawing, so they must finish before GLSurfaceView.onPause below stops it.
            AnimationCache.dispose();
            FontManager.release();
            com.alvovel.mobile.graphics.Animation.clearCache();
            TextureAtlas.clearCache();
            com.alvovel.mobile.graphics.Animation.clearCache();
            MeshBatch.clearAll();
            
            /* Destroy context */
            synchronized (lock) {
                rendering = false;
                destroying = true;
                while ( destroying ) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Log.w("DoodleEngine", "onPause, waiting for destroy bug");
                    }
                }
             }
        }

        inputManager.pause();

        glView.setContextLost(isGLContextLost);

        if (DoodleGlobals.view != null
                && DoodleGlobals.view.getView() != null ) {
            View view = DoodleGlobals.view.getView();
            
            if (view instanceof PausableView) {
                ((PausableView)view).pause();
            }

            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView)view).onPause();
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if ( DoodleGlobals.view != null
                && DoodleGlobals.view.getView() != null ) {
            View view = DoodleGlobals.view.getView();
            
            if ( view instanceof PausableView ) {
                ((PausableView)view).resume();
            }

            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView)view).onResume();
            }
        }

        /* On every resume after the first one, restart rendering and
         * request a reload */
        if (!firstResume ) {
            synchronized (lock) {
                rendering = true;
                needsReload = true;
            }
        } else {
            // The first resume leaves starting rendering to onSurfaceChanged, which does it after
            // create.
            firstResume = false;
        }

        inputManager.resume();
        // onDestroy nulls these globals, so this instance registers itself again.
        DoodleGlobals.activity = this;
        DoodleGlobals.view = glView;
        DoodleGlobals.input = inputManager;
        super.onResume();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        DoodleGlobals.activity = this;
        DoodleGlobals.input = inputManager;
        DoodleGlobals.view = glView;

        this.screenWidth = width;
        this.screenHeight = height;
        
        DoodleGlobals.view.gl.glViewport(0, 0, width, height);

        /* Execute the initial create function encapsulated by the application */
        if (!initialized) {
            app.create();
            initialized = true;
            synchronized (lock) {
                rendering = true;
            }
        }

        if (listener != null) {
            listener.start();
            listener.setScreenHeight(height);
        }

        /* Begin asynchronous data loading on its own thread */
        skipFrame = true;
        // A worker starts on every surface change if tasks are queued or an idle timeout is set.
        TaskQueue.startWorker();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // setGL must come first; every later call reaches GL through view.gl.
        DoodleGlobals.view.setGL(gl);

        DoodleGlobals.view.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        if ( listener != null ) {
            listener.init();
        }

        /* Reload the cached resources for the new surface */
        FontManager.getInstance().reloadAll();
        AnimationCache.getInstance().reloadAll();
        MeshBatch.rebindAll();
    }
}
