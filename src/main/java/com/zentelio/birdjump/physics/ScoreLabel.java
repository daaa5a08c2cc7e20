/*
 * Formats a number right-aligned into a fixed char buffer, with a comma every three digits, and
 * draws it with a GlyphMap.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.font.GlyphMap;

public final class ScoreLabel extends Widget
{
	private char[] buffer;

	private int length;

	private int digitCount = 0;

	/**
	 * setValue skips all work when the value is unchanged.
	 */
	private long lastValue = -1;

	private GlyphMap font;

	private boolean showZeros = false;

	public ScoreLabel(int digitCount, GlyphMap font)
	{

		super(0, 0, 0, 0);
		this.digitCount = digitCount;
		this.showZeros = false;
		this.buffer = new char[digitCount];
		this.length = digitCount;
		this.font = font;

	}

	public final void setValue(long value)
	{

		if (this.lastValue != value)
		{
			boolean positive = value >= 0;

			this.lastValue = value;

			if (!positive)
			{
				value = -value;
			}

			int bar = 3;
			// A value that fills every slot ends the loop without the break below.
			length = 0;

			// Fills from the end. For 8 slots and the value 1234, the buffer ends in 1,234 and
			// length becomes 3, the first used index.
			for (int i = 0; i < this.digitCount; i++)
			{

				if (bar == 0)
				{
					buffer[this.digitCount - i - 1] = ',';
					bar = 3;
				}
				else
				{
					buffer[this.digitCount - i - 1] = (char) ('0' + value % 10);
					value /= 10;
					bar--;
					if (value == 0 && !showZeros)
					{
						length = this.digitCount - i - 1;
						break;
					}
				}
			}
			if (!positive)
			{
				if (length > 0)
				{
					length--;
				}
				// The minus takes the slot before the digits, so -5 in 8 slots gives length 6.
				this.buffer[length] = '-';
			}
		}
	}

	@Override
	public final void drawAt(SpriteBatch renderer, float x, float y)
	{

		// Passes the used span, from length to digitCount, and the given point rather than
		// position.
		font.drawChars(renderer, buffer, length, this.digitCount, x, y);
	}
}
