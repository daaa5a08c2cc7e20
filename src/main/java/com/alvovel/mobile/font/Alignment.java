/*
 * Horizontal alignment choices that TextLayout uses to place each line.
 */
package com.alvovel.mobile.font;

public enum Alignment
{
	LEFT, CENTER, RIGHT;
}
