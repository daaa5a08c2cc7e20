/*
 * Static slots that GLGraphics.setGL sets to null for every new context, so isGL20Available
 * reports false after each one.
 */
package com.alvovel.mobile.app;

import com.alvovel.mobile.opengl.GL11;
import com.alvovel.mobile.opengl.GL20;

/**
 * The buffer-object GL interfaces of the current context; both stay null in the OpenGL ES 1 context
 * the engine asks for.
 */
public final class GLContext {
    public static GL20 gl20;
    public static GL11 gl11;

    public static boolean isGL20Available() {
        return gl20 != null;
    }
}
