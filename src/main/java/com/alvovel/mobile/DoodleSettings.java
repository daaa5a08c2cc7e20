package com.alvovel.mobile;

import com.alvovel.mobile.opengl.DefaultRenderPipeline;
import com.alvovel.mobile.opengl.RenderPipeline;

/**
 * Provides game settings that are set at the project level.
 */
public final class DoodleSettings {
    /**
     * The color defaults below add up to 16 bits per pixel: 5 + 6 + 5 with no alpha.
     */
    public boolean antiAliasing = false;
    
    public boolean depthTest = false;
    
    public boolean transparent = false;
    
    /**
     * The number of red, green, blue and alpha bits for the pixel
     * color.
     */
    public int redBits = 5, greenBits = 6, blueBits = 5, alphaBits = 0;
    
    /**
     * The number of depth bits.
     */
    public int depthBits = 16;
    
    /**
     * The number of stencil bits.
     */
    public int stencilBits = 0;

    public int multisampleCount = 0;
    
    public RenderPipeline pipeline = new DefaultRenderPipeline(); 
}
