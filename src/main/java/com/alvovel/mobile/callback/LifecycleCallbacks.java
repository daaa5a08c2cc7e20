package com.alvovel.mobile.callback;

public interface LifecycleCallbacks
{
  public void init();

  public void setState(int state);

  public void start();

  public void pause();

  public void release();
}
