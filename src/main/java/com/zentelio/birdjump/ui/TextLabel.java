/*
 * Shows one line of text as a list Widget. The text is laid out once in font/RAIDERZ.TTF at size
 * 24, left-aligned and wrapped at 400, and drawAt draws it at the point the list gives.
 */
package com.zentelio.birdjump.ui;

import com.alvovel.mobile.font.Alignment;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.font.TextLayout;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.physics.Widget;

/**
 * One line of text in a list, a row 30 high.
 */
public final class TextLabel extends Widget
{
	private final TextLayout text;

	public TextLabel(String line)
	{
		super(40, 0, 200, 15);
		text = new TextLayout(line, FontManager.getInstance().getFont(24, false, "font/RAIDERZ.TTF"));
		text.setAlignment(Alignment.LEFT);
		text.setWrapWidth(400);
	}

	public final void setText(String line)
	{
		// Replaces the line in the same layout, so the font and wrap settings carry over.
		text.setText(line);
	}

	@Override
	public final void drawAt(SpriteBatch renderer, float x, float y)
	{
		text.draw(renderer, x, y);
	}
}
