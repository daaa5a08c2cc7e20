package com.alvovel.mobile;

import com.alvovel.mobile.input.InputManager;
import com.alvovel.mobile.opengl.GLGraphics;

/**
 * Maintains centralized references to game/engine classes.
 */
public final class DoodleGlobals {
    /* The activity used by the engine */
    public static DoodleActivity activity;
    
    /* Holder of the view and the OpenGL interface */
    public static GLGraphics view;
    
    /* The input manager bound to the view */
    public static InputManager input;
    
    /* The game settings for the project */
    public static DoodleSettings settings;

    /* Device features the input manager uses */
    public static final class Features {
        public static boolean sensors = true;
        public static boolean vibrator = true;
    }
}
