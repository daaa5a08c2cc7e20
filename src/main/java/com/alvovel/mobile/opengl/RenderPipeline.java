package com.alvovel.mobile.opengl;

/**
 * How frames are rendered, as the project settings name it.
 */
public interface RenderPipeline {
}
