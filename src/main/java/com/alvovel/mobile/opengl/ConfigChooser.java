/*
 * Picks the EGL configuration for a GLSurfaceView in two stages: chooseConfig lets EGL list every
 * config meeting the loose minimums in configSpec, then findConfig keeps the first one, in EGL's
 * order, with exact 5/6/5/0 color sizes and enough depth and stencil. No match yields null, and
 * having no candidates at all throws.
 */
package com.alvovel.mobile.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 用于选择OpenGL ES实现的EGL配置。
 */
final class ConfigChooser implements android.opengl.GLSurfaceView.EGLConfigChooser {
    private static int renderableTypeEs2 = 4;
    /**
     * Attribute/value pairs ended by EGL_NONE; EGL treats color sizes as lower bounds, so 4 admits
     * 5-, 6- and 8-bit channels alike.
     */
    private static int[] configSpec = {
        EGL10.EGL_RED_SIZE, 4,
        EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4,
        EGL10.EGL_RENDERABLE_TYPE,
        renderableTypeEs2,
        EGL10.EGL_NONE
    };
    
    /**
     * Shared output slot: each attribute query overwrites the previous result.
     */
    private int[] attribValue = new int[1];
    // 深度和模板为最小值，RGBA必须精确匹配。
    private int redSize = 5;
    private int greenSize = 6;
    private int blueSize = 5;
    private int alphaSize = 0;
    private int depthSize = 16;
    private int stencilSize = 0;

    public ConfigChooser() {}
    
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr) {
        // A failed query reads as 0, which rejects a config on depth (0 < 16) yet matches the
        // required alpha of 0.
        return egl.eglGetConfigAttrib(display, config, attr, this.attribValue) ? this.attribValue[0] : 0;
    }
    
    /**
     * 返回第一个深度、模板足够且RGBA精确匹配的配置，没有则返回null。
     * 
     * @param egl   EGL10
     * @param display EGLDisplay
     * @param configs EGLConfig[]
     * @return
     */
    private EGLConfig findConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig eglConfig = null;
        int count = configs.length;
        for( int i = 0; i < count; ++i ) {
        	EGLConfig candidate = configs[i];
            eglConfig = candidate;
            int d = this.getConfigAttrib(egl, display, eglConfig, EGL10.EGL_DEPTH_SIZE);
            int s = this.getConfigAttrib(egl, display, eglConfig, EGL10.EGL_STENCIL_SIZE);
            if (d >= this.depthSize && s >= this.stencilSize) {
                int r = this.getConfigAttrib(egl, display, eglConfig, EGL10.EGL_RED_SIZE);
                int g = this.getConfigAttrib(egl, display, eglConfig, EGL10.EGL_GREEN_SIZE);
                int b = this.getConfigAttrib(egl, display, eglConfig, EGL10.EGL_BLUE_SIZE);
                int a = this.getConfigAttrib(egl, display, eglConfig, EGL10.EGL_ALPHA_SIZE);
                // Example: 8/8/8/8 with depth 24 passes the depth test but fails here; 5/6/5/0
                // with depth 16 and stencil 8 is returned.
                if (r == this.redSize && g == this.greenSize && b == this.blueSize && a == this.alphaSize) {
                    return eglConfig;
                }
            }
        }

        return null;
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        // With no array, EGL only writes the match count; the second call fills an array of that
        // size.
        egl.eglChooseConfig(display, configSpec, (EGLConfig[])null, 0, num_config);
        int numConfigs = num_config[0];
        if(numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        } else {
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
            return this.findConfig(egl, display, configs);
        }
    }

}
