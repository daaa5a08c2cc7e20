/*
 * Runs the game on two threads: the constructor starts a thread that creates and sizes the surface
 * and then draws frames in a loop, while the test thread moves the main looper's clock with play
 * and waits on the frame counter. Changes to game state go through atFrame, which queues a
 * Runnable for that thread to run before its next frame. Input goes to the engine's own view, and
 * private state is read through field by reflection. finish must be called at the end so the frame
 * thread stops.
 */
package com.zentelio.birdjump;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvovel.mobile.DoodleActivity;
import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.TaskQueue;
import com.alvovel.mobile.opengl.StandInGL;
import com.zentelio.birdjump.sound.MusicPlayer;
import com.zentelio.birdjump.sound.SoundManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The device's part in running the game under Robolectric: it builds the activity, plays the GL
 * thread with the stand-in GL10 (no EGL runs here), moves the clock and runs the main looper,
 * gives the phone an accelerometer and music, and lends the player's hands.
 */
public final class GameHost {
    public final StandInGL gpu = new StandInGL();
    public final ActivityController<Com_zentelio_birdjumpActivity> controller;
    public final Com_zentelio_birdjumpActivity activity;
    private final SensorManager sensors;
    private final Thread glThread;
    /**
     * Both are written by one thread and read by the other; frames is only incremented on the
     * frame thread.
     */
    private volatile boolean running = true;
    private volatile long frames = 0;
    /**
     * The test thread adds and the frame thread polls, so the queue must be safe for both.
     */
    private final java.util.concurrent.ConcurrentLinkedQueue<Runnable> onGlThread = new java.util.concurrent.ConcurrentLinkedQueue<Runnable>();

    public GameHost() {
        // Every media source reports a duration of 60000 ms and no preparation delay, so music can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor getDefaultSensor at 504 would find no accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Brings the activity to the foreground and gives it window focus.
        controller = Robolectric.buildActivity(Com_zentelio_birdjumpActivity.class).create().start().resume().visible()
                .windowFocusChanged(true);
        activity = controller.get();
        glThread = new Thread(() -> {
            // The surface is created and sized on this thread, so every GL call comes from the one
            // thread.
            activity.onSurfaceCreated(gpu.gl, null);
            activity.onSurfaceChanged(gpu.gl, 480, 800);
            while (running) {
                // Queued changes run before the frame, so they never land in the middle of one.
                for (Runnable task; (task = onGlThread.poll()) != null; ) {
                    task.run();
                }
                activity.onDrawFrame(gpu.gl);
                frames++;
                try {
                    Thread.sleep(2); // the swap's pace
                } catch (InterruptedException e) {
                    // An interrupt ends the thread.
                    return;
                }
            }
        }, "GL stand-in");
        glThread.start();
    }

    /** Moves the clock in frames of 16 ms for ms, running the main looper and one frame each. */
    public void play(long ms) {
        // Steps of 16 ms: play(50) makes four steps, at 0, 16, 32 and 48.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            long seen = frames;
            long end = System.currentTimeMillis() + 2000;
            // Two more frames are waited for because one may already have begun before the clock
            // moved; the 2 s cap keeps a stalled thread from hanging the test.
            while (frames < seen + 2 && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
        // Runs whatever the main looper has due at the final time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays until the loading screen is gone: the loader keeps it up 5 s after the surface. */
    public void waitForMenu() {
        play(100);
        // The 20 s cap bounds the wait on a worker that keeps running.
        for (long end = System.currentTimeMillis() + 20000; TaskQueue.isWorkerRunning() && System.currentTimeMillis() < end; ) {
            play(16);
        }
        play(500);
    }

    /** Runs a change of the game's state between two frames, as the game's own code does. */
    public void atFrame(Runnable change) {
        onGlThread.add(change);
        // contains turns false once the frame thread has polled the change, which may still be
        // running; the play(16) after it waits two frames so the change has finished.
        for (long end = System.currentTimeMillis() + 2000; onGlThread.contains(change) && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        play(16);
    }

    public void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 20 ms apart, through the view's own dispatch, so the
        // engine's listener gets them as from a screen.
        DoodleGlobals.view.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        DoodleGlobals.view.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        play(50);
    }

    /** Tilts the phone; a positive tilt steers the bird right. */
    public void tilt(float across) {
        // The x value is -across with 9.8 on z, as for a phone lying flat: tilt(3) sends (-3, 0,
        // 9.8).
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[] {-across, 0, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    public void back() {
        long t = SystemClock.uptimeMillis();
        DoodleGlobals.view.getView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        DoodleGlobals.view.getView().dispatchKeyEvent(new KeyEvent(t, t + 20, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        play(50);
    }

    public GameScreenManager manager() {
        // The game's screen manager is held in DoodleActivity's private field app.
        return (GameScreenManager) field(activity, DoodleActivity.class, "app");
    }

    /** The scene on the screen. */
    public Object scene() {
        return field(manager(), GameScreenManager.class, "currentScreen");
    }

    /** The music last asked for, while the player plays it; null when none plays. */
    public String music() {
        // The path is read only while a player exists and is playing.
        return MusicPlayer.getPlayer() != null && MusicPlayer.getPlayer().isPlaying()
                ? (String) field(SoundManager.getInstance(), SoundManager.class, "musicPath") : null;
    }

    /** A field of the program, as a player would read it off the screen. */
    public static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field becomes a failure of the test with its cause.
            throw new AssertionError(e);
        }
    }

    /** Leaves the game as the system does when it finishes, then stops the GL thread. */
    public void finish() {
        // The back test may already have finished the activity, so finish is called only when it
        // has not.
        if (!activity.isFinishing()) {
            activity.finish();
        }
        controller.pause().stop().destroy();
        // Stopped after the lifecycle so the frames that run while pausing still have the thread;
        // join waits up to 5 s.
        running = false;
        try {
            glThread.join(5000);
        } catch (InterruptedException e) {
            // Keeps the interrupt status for the caller.
            Thread.currentThread().interrupt();
        }
        // Runs main-looper work posted during shutdown.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
