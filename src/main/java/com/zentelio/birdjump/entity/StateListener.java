/*
 * Single-method callback that receives a changed state as an int.
 */
package com.zentelio.birdjump.entity;

public interface StateListener
{
    void onStateChanged(int state);
}
