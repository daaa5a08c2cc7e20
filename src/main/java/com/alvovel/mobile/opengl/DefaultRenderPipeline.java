package com.alvovel.mobile.opengl;

/**
 * The engine's one way of rendering: continuously, on its own GL thread.
 */
public final class DefaultRenderPipeline implements RenderPipeline {
}
