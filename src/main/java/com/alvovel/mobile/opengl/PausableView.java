/*
 * Two calls the activity makes to stop and restart a view's rendering, as GLSurfaceView does.
 */
package com.alvovel.mobile.opengl;

/**
 * A view whose rendering follows the activity's pause and resume.
 */
public interface PausableView {
    void pause();

    void resume();
}
