/*
 * Collects touch and key input from an Android view into two concurrent queues and replays them in
 * time order to pluggable handlers. It also tracks accelerometer tilt and changes the music volume
 * itself when a volume key is pressed. The constructor registers itself on the view, reads the
 * display rotation, adds 32 touch events to a shared pool and looks up the accelerometer and
 * vibrator. onTouch and onKey fill the queues as the view delivers events, and dispatchEvents
 * later drains them on whatever thread calls it, so the handlers must be set first or events are
 * discarded. pause and resume unregister and re-register the sensor listener.
 */
package com.alvovel.mobile.input;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.doodlemobile.gamecenter.input.KeyFilter;
import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.util.TouchEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class InputManager
  implements SensorEventListener, View.OnKeyListener, View.OnTouchListener
{
  /**
   * Static free list of TouchEvent objects linked through next; all instances share it, and each
   * constructor prepends 32 more.
   */
  private static TouchEvent sharedEventPool = null;
  private final Vibrator vibrator;
  private KeyHandler keyListener;
  private TouchHandler touchListener;
  /**
   * Both queues are concurrent because the view callbacks add to them while dispatchEvents polls,
   * possibly from another thread.
   */
  private ConcurrentLinkedQueue touchEvents = new ConcurrentLinkedQueue();
  private ConcurrentLinkedQueue keyEvents = new ConcurrentLinkedQueue();
  private SensorManager sensorManager = null;
  private Sensor sensor = null;
  private long lastTouchTime = 0L;
  /**
   * Only index 0 is written and read; it holds the accelerometer axis that rotation selects.
   */
  private final float[] tilt = new float[3];
  private boolean hasSensor = false;
  private ScreenOrientation orientation;
  /**
   * Display rotation index; onSensorChanged uses it to choose which accelerometer axis and sign
   * become tilt.
   */
  private int rotation = 0;

  private int apiLevel;

  private Display display;

  public InputManager(Activity activity, View view)
  {
    view.setOnTouchListener(this);
    view.setOnKeyListener(this);
    // The view must be focusable and focused for onKey to receive key events.
    view.setFocusable(true);
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.requestFocusFromTouch();
    this.apiLevel = sdkVersion();

    // The display comes from DoodleGlobals.activity rather than the activity argument, so that
    // global must already be set.
    this.display = DoodleGlobals.activity.getWindowManager().getDefaultDisplay();
    Class displayClass = this.display.getClass();

    // Default used when the reflection lookup is skipped or fails: 0 below API 11, otherwise 3,
    // which leads to Landscape.
    if (this.apiLevel < 11)
      this.rotation = 0;
    else {
      this.rotation = 3;
    }

    if (this.apiLevel >= 8)
    {
      // Display.getRotation() is looked up by reflection so older API levels still load
      try
      {
        this.rotation = ((Integer)displayClass.getMethod("getRotation", new Class[0]).invoke(this.display, new Object[0])).intValue();

        Log.v("GameCore", "apilevel:  " + this.apiLevel + "  rotation_direction:   " + this.rotation);
      }
      catch (Exception e) {
        // A failed lookup is only logged, and rotation keeps its default.
        e.printStackTrace();
      }

    }

    // Rotation 0 or 2 gives Portrait; any other value gives Landscape.
    if ((this.rotation == 0) || (this.rotation == 2))
      this.orientation = ScreenOrientation.Portrait;
    else {
      this.orientation = ScreenOrientation.Landscape;
    }
    // The 32 preallocated events let onTouch take from the pool before it has to allocate.
    TouchEvent[] pooledEvents = new TouchEvent[32];
    for (int i = 0; i < 32; i++)
      pooledEvents[i] = new TouchEvent();
    // Link the preallocated events into the shared free list
    for (int i = 0; i < 32; i++) {
      TouchEvent pooled = pooledEvents[i];
      // Each event is pushed on the front, so the last one created becomes the head.
      pooled.next = sharedEventPool;
      sharedEventPool = pooled;
    }
    if (DoodleGlobals.Features.sensors)
    {
      if (DoodleGlobals.Features.sensors) {
        this.sensorManager = ((SensorManager)activity.getSystemService(Context.SENSOR_SERVICE));
        // Without an accelerometer, nothing is registered and tilt stays zero.
        if (this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
          this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          this.hasSensor = true;
        } else {
          this.hasSensor = false;
        }
      }
      else {
        this.hasSensor = false;
      }
    }

    // vibrator is null when the feature is off, so any use must check for null.
    if (DoodleGlobals.Features.vibrator)
      this.vibrator = ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
    else
      this.vibrator = null;
  }

  /**
   * Parses Build.VERSION.SDK; text that is not an integer gives 0, which skips the reflection
   * lookup and leaves rotation at 0.
   */
  private static int sdkVersion()
  {
    int i = 0;
    try {
      i = Integer.valueOf(Build.VERSION.SDK).intValue();
    }
    catch (NumberFormatException e) {
    }
    return i;
  }

  /**
   * Returns the last remapped accelerometer reading, or 0 before any sensor event or when there is
   * no sensor.
   */
  public final float getTilt()
  {
    return this.tilt[0];
  }

  public final void setKeyHandler(KeyHandler handler)
  {
    this.keyListener = handler;
  }

  public final void setTouchHandler(TouchHandler handler)
  {
    this.touchListener = handler;
  }

  /**
   * Merges the two queues by time: a touch goes first only when its timestamp is strictly below
   * the key's event time, so ties go to the key. Touch stamps 5 and 20 against a key at 10 are
   * delivered as touch 5, key 10, touch 20. An event is still polled and dropped when its handler
   * is null.
   */
  public final void dispatchEvents()
  {
    TouchEvent touchEvent = (TouchEvent)this.touchEvents.poll();
    KeyEvent keyEvent = (KeyEvent)this.keyEvents.poll();
    while ((touchEvent != null) || (keyEvent != null))
      if ((touchEvent != null) && ((keyEvent == null) || (touchEvent.getTimeStamp() < keyEvent.getEventTime())))
      {
        if (this.touchListener != null)
          this.touchListener.handleTouch(touchEvent);
        touchEvent = (TouchEvent)this.touchEvents.poll();
      }
      else {
        if (this.keyListener != null)
          this.keyListener.handleKey(keyEvent);
        keyEvent = (KeyEvent)this.keyEvents.poll();
      }
  }

  /**
   * Clears only the touch queue; queued key events survive a pause and are delivered by the next
   * dispatchEvents.
   */
  public final void pause()
  {
    this.touchEvents.clear();
    if (this.hasSensor)
      this.sensorManager.unregisterListener(this);
  }

  /**
   * Touch events gathered while paused are discarded before the sensor is registered again at game
   * rate.
   */
  public final void resume()
  {
    this.touchEvents.clear();
    if (this.hasSensor)
      this.sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_GAME);
  }

  /**
   * Empties both queues without delivering anything.
   */
  public final void clearEvents()
  {
    while (this.touchEvents.poll() != null);
    while (this.keyEvents.poll() != null);
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event)
  {
    // Volume keys change the music stream directly instead of being queued, one step a press
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && event.getAction() != KeyEvent.ACTION_DOWN) {
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      AudioManager audioManager = (AudioManager)DoodleGlobals.activity.getSystemService(Context.AUDIO_SERVICE);
      int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      // Clamps at 0, so volume 0 stays 0 and volume 5 becomes 4; flag 0 changes the level without
      // showing any system volume UI.
      if (volume - 1 < 0) volume = 0; else volume -= 1;
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      AudioManager audioManager = (AudioManager)DoodleGlobals.activity.getSystemService(Context.AUDIO_SERVICE);
      int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      // The upper bound is the stream's reported maximum.
      volume = Math.min(volume + 1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    else if (!KeyFilter.handlesKey(keyCode)) {
      // Every other key is queued, both its down and its up actions, unless KeyFilter.handlesKey
      // returns true for it.
      this.keyEvents.add(event);
    }
    // Always returns true, so the view never runs its default handling for any key, including
    // filtered ones.
    return true;
  }

  @Override
  public final void onSensorChanged(SensorEvent sensorEvent)
  {
    // Maps the screen's horizontal axis onto tilt[0]: rotation 0 negates x, 2 keeps x, 1 uses y
    // and 3 negates y; any other value keeps x.
    if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
      switch (this.rotation) {
      default:
        this.tilt[0] = sensorEvent.values[0]; break;
      case 0:
        this.tilt[0] = (-sensorEvent.values[0]); break;
      case 2:
        this.tilt[0] = sensorEvent.values[0]; break;
      case 1:
        this.tilt[0] = sensorEvent.values[1]; break;
      case 3:
        this.tilt[0] = (-sensorEvent.values[1]);
      }
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent)
  {
    // Only events at least 12 ms after lastTouchTime are queued; others are consumed and dropped.
    if (motionEvent.getEventTime() - this.lastTouchTime >= 12L) {
      TouchEvent touchEvent;
      // An empty pool falls back to allocating a new event instead of failing.
      if (sharedEventPool == null) {
        touchEvent = new TouchEvent();
      } else {
        // Pops the pool head and clears next so the queued event no longer links into the free
        // list.
        touchEvent = sharedEventPool;
        sharedEventPool = sharedEventPool.next;
        touchEvent.next = null;
      }
      touchEvent.fromMotionEvent(motionEvent);
      this.touchEvents.add(touchEvent);
      try {
        // Blocks the thread that delivers touch events for 10 ms after each queued event; an
        // interrupt only ends the sleep early.
        Thread.sleep(10L);
      }
      catch (InterruptedException e)
      {
      }
    }
    return true;
  }
}
