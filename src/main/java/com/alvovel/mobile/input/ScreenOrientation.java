/*
 * The two orientations InputManager chooses from the display rotation.
 */
package com.alvovel.mobile.input;

public enum ScreenOrientation
{
  Landscape, Portrait;
}
