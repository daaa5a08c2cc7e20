/*
 * Lays out and draws a string with a FontTexture, supporting newlines, optional wrapping at a
 * width, left, center or right alignment, and a tint. draw computes each line's width once per
 * layout change and caches the widths in lineWidths. It then walks the text again, placing each
 * glyph from the atlas through the SpriteBatch. Every glyph advances the pen by its advance plus
 * one pixel.
 */
package com.alvovel.mobile.font;

import com.alvovel.mobile.graphics.batch.SpriteBatch;

public final class TextLayout
{
	private float tintR = 1f;

	private float tintB = 1f;

	private float tintG = 1f;

	private float tintA = 1f;

	private boolean parsed = false;

	private boolean hasTint = false;

	private boolean fixedLineHeight = false;

	private boolean layoutValid = false;

	private boolean wrapEnabled = false;

	private FontTexture font;

	private String text;

	private Alignment alignment = Alignment.LEFT;

	// === Layout size ===
	private float wrapWidth, lineHeight;

	/**
	 * Holds one width per laid-out line, rebuilt whenever layoutValid is false.
	 */
	private float[] lineWidths;

	// === Initialization ===
	public TextLayout(String text, FontTexture font)
	{
		this.text = text;
		this.font = font;
		loadGlyphs();
	}

	/**
	 * Requests every glyph so the font reserves its atlas cells before drawing. It runs again on
	 * each draw; null text has none.
	 */
	private void loadGlyphs()
	{
		for(int i = 0, count = text == null ? 0 : text.length(); i < count; i++)
			font.getGlyph(text.charAt(i));

		parsed = true;
	}

	public final void enableFixedLineHeight()
	{
		// A fixed step of 20 per line replaces cell height plus leading.
		lineHeight = 20;
		this.fixedLineHeight = true;
	}

	public final void setWrapWidth(float width)
	{
		this.wrapWidth = width;
		this.layoutValid = false;
		wrapEnabled = true;
	}

	public final void setTint(float r, float g, float b, float a)
	{
		this.tintR = r;
		tintG = g;
		tintB = b;
		this.tintA = a;

		// Once any channel differs from 1, hasTint stays true, and draw then sets and later
		// restores the batch colour.
		if(r != 1 || b != 1 || g != 1 || a != 1)
			hasTint = true;
	}

	public final void draw(SpriteBatch batch, float x, float y)
	{
		if(text == null)
			return;

		if(hasTint)
			batch.setColor(tintR, tintG, tintB, tintA);

		loadGlyphs();

		if(layoutValid == false)
		{
			// === Verify line lengths ===
			// First calculate how many lines we will need
			float dx = 0;
			// The first pass counts lines. Each newline adds one, and with wrapping on, a glyph
			// that would push the width past wrapWidth adds one and begins the new line. Example
			// with wrapWidth 30 and advances of 9: the widths reach 10, 20 and 30, and the fourth
			// glyph wraps.
			int lineCount = 1;
			for(int i = 0, count = text.length(); i < count; i++)
			{
				final char c = text.charAt(i);
				if(c == '\n')
				{
					dx = 0;
					lineCount++;
				}
				else if(wrapEnabled)
				{
					final Glyph g = font.getGlyph(c);
					if(dx + g.advance + 1 > wrapWidth)
					{
						dx = 0;
						lineCount++;
					}
					dx += g.advance + 1;
				}
			}

			// Populate line widths array
			lineWidths = new float[lineCount];
			dx = 0;
			int line = 0;
			for(int i = 0, count = text.length(); i < count; i++)
			{
				final char c = text.charAt(i);
				if(c == '\n')
				{
					lineWidths[line] = dx;
					line++;
					dx = 0;
				}
				else
				{
					final Glyph g = font.getGlyph(c);
					if(wrapEnabled && dx + g.advance + 1 > wrapWidth)
					{
						lineWidths[line] = dx;
						line++;
						dx = 0;
					}
					dx += g.advance + 1;
				}
			}
			// The last line has no trailing newline, so its width is stored here; line then equals
			// the line count.
			lineWidths[line++] = dx;

			// If no wrapWidth is set, find the largest line width
			if(wrapEnabled == false)
			{
				// Without wrapping, wrapWidth becomes the widest line, so alignment centres or
				// right-aligns each line against it and the widest line exactly fills it.
				wrapWidth = 0;
				for(int i = 0; i < line; i++)
				{
					if(wrapWidth < lineWidths[i])
						wrapWidth = lineWidths[i];
				}
			}

			layoutValid = true;
		}

		// Actually draw glyphs
		int line = 0;
		boolean lineStart = true;
		float dx = 0, dy = 0;
		for(int i = 0, count = text.length(); i < count; i++)
		{
			// Each line's start offset comes from its cached width: CENTER uses half the spare
			// width and RIGHT uses all of it. For wrapWidth 100 and a 60-wide line, CENTER starts
			// at 20.
			if(lineStart)
			{
				if(alignment == Alignment.LEFT)
					dx = 0;
				else if(alignment == Alignment.CENTER)
					dx = (wrapWidth - lineWidths[line]) / 2;
				else
					dx = wrapWidth - lineWidths[line];
				lineStart = false;
				line++;
			}

			final char c = text.charAt(i);
			if(c == '\n')
			{
				if(fixedLineHeight)
					dy += lineHeight;
				else
					dy += font.getCellHeight() + font.getLeading();
				lineStart = true;
				continue;
			}

			final Glyph g = font.getGlyph(c);
			if(dx + g.advance + 1 > wrapWidth)
			{
				// Wrap to the next line
				if(alignment == Alignment.LEFT)
					dx = 0;
				else if(alignment == Alignment.CENTER)
					dx = (wrapWidth - lineWidths[line]) / 2;
				else
					dx = wrapWidth - lineWidths[line];
				if(fixedLineHeight)
					dy += lineHeight;
				else
					dy += font.getCellHeight() + font.getLeading();
				line++;
			}
			batch.draw(font, x + dx, y + dy, g.texX, g.texY, g.texWidth, g.texHeight);
			dx += g.advance + 1;
		}

		if(hasTint)
			batch.restoreColor();
	}

	public final void setAlignment(Alignment alignment)
	{
		this.alignment = alignment;
	}

	public final void setText(String text)
	{
		this.text = text;
		parsed = false;
		layoutValid = false;
		loadGlyphs();
	}
}
