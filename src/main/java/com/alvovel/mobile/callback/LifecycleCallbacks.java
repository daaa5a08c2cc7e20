/*
 * Hooks for setup, screen height, starting, per-frame drawing and release.
 */
package com.alvovel.mobile.callback;

public interface LifecycleCallbacks
{
  public void init();

  public void setScreenHeight(int height);

  public void start();

  public void drawFrame();

  public void release();
}
