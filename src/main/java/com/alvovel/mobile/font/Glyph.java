/*
 * Holds one character's pen advance and the position and size of its cell in a font atlas, all
 * fixed at construction.
 */
package com.alvovel.mobile.font;

public final class Glyph
{
	// === Metrics ===
	public final char character;

	/**
	 * Horizontal pen movement in pixels after this character.
	 */
	public final int advance;

	private int boxWidth, boxHeight;

	// === Location in the texture ===
	public final int texX, texY, texWidth, texHeight;

	// === Initialization ===
	public Glyph(char character, int advance, int boxWidth, int boxHeight, int texX, int texY, int texWidth, int texHeight)
	{
		this.character = character;
		this.advance = advance;
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		this.texX = texX;
		this.texY = texY;
		this.texWidth = texWidth;
		this.texHeight = texHeight;
	}
}
