/*
 * Game-side hooks for creation, teardown, rendering, pausing, starting and timed updates.
 */
package com.alvovel.mobile.callback;

public interface GameCallbacks {
    void create();

    void destroy();

    void render();

    void pause();

    void start();

    void update(final long deltaTime);
}
