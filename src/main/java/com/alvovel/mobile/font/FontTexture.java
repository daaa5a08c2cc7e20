/*
 * Builds a glyph atlas on demand for one typeface, size and bold setting, and serves it as a GL
 * texture. getGlyph reserves a cell in a fixed 256 by 256 atlas for each new character and queues
 * that glyph as pending. Cells are placed left to right, and a new row starts when a cell would
 * not fit. getHandle calls upload whenever there is no handle yet or glyphs are pending. upload
 * creates the texture, cleared to transparent, on first use, then draws each pending character
 * into a small bitmap and copies it into that glyph's cell. markLoaded requeues every known glyph
 * so the next upload redraws them all.
 */
package com.alvovel.mobile.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.FloatMath;
import android.util.SparseArray;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.opengl.GlBase;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class FontTexture extends Texture
{
	private static int atlasWidth = 256, atlasHeight = 256;

	private final SparseArray glyphs = new SparseArray();

	private final ArrayList pending = new ArrayList();

	private int cursorX = 0, cursorY = 0;

	private Paint paint;

	private Paint.FontMetrics metrics;

	private int cellHeight, leading;

	private Canvas canvas = new Canvas();

	private boolean glyphsPending = false;

	private final Paint clearPaint;

	private Rect rect = new Rect();

	private Rect measureRect = new Rect();

	private float[] widths = new float[1];

	// === Font data ===
	private Typeface typeface;

	public final int size;

	public final boolean bold, italic;

	public final String fontName;

	public FontTexture(Typeface typeface, int size, boolean bold, String fontName)
	{
		glyphs.clear();
		pending.clear();

		this.typeface = typeface;
		this.size = size;
		this.bold = bold;
		this.italic = false;
		this.fontName = fontName;

		paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		if(bold)
			paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		clearPaint = new Paint();
		clearPaint.setColor(0x00000000);
		clearPaint.setStyle(Paint.Style.FILL);

		cursorX = 0;
		cursorY = 0;

		metrics = paint.getFontMetrics();
		// Cell height is ascent plus descent, rounded up, plus one pixel; for ascent -14.2 and
		// descent 3.6 that is ceil(17.8) + 1 = 19.
		cellHeight = (int)FloatMath.ceil((Math.abs(metrics.ascent) + Math.abs(metrics.descent))) + 1;
		leading = (int)FloatMath.ceil(metrics.leading);
	}

	/**
	 * Returns the leading, which TextLayout adds to getCellHeight's cell height as the line step.
	 */
	public final int getLeading()
	{
		return leading;
	}

	public final Glyph getGlyph(final char c)
	{
		final SparseArray glyphs = this.glyphs;
		// The SparseArray is keyed by the char's code, so each character gets one cell for the
		// life of this texture.
		Glyph glyph = (Glyph)glyphs.get(c);
		if(glyph == null)
		{
			final float textureWidth = atlasWidth;
			final float textureHeight = atlasHeight;

			paint.getTextBounds(String.valueOf(c), 0, 1, measureRect);
			// Each cell is 10 pixels wider than the character's measured bounds.
			final int boxWidth = measureRect.width() + 10;
			final int boxHeight = cellHeight;

			// Row break example: at cursorX 240, a 20-wide cell gives 260 >= 256, so the cell
			// moves to x 0 and the row drops by leading plus cell height.
			if((cursorX + boxWidth) >= textureWidth)
			{
				cursorX = 0;
				cursorY += (leading + cellHeight);
			}

			// The atlas never grows, so a glyph whose cell would end past the bottom throws.
			if(cursorY + boxHeight > textureHeight)
			{
				throw new RuntimeException("Texture in Font is not big enough");
			}

			paint.getTextWidths(String.valueOf(c), widths);
			final int advance = (int)FloatMath.ceil(widths[0]);
			final int texX = cursorX;
			final int texY = cursorY;
			final int texWidth = boxWidth;
			final int texHeight = boxHeight;
			glyph = new Glyph(c, advance, boxWidth, boxHeight, texX, texY, texWidth, texHeight);

			cursorX += boxWidth;
			glyphs.put(c, glyph);
			// Queued for the next upload. glyphsPending makes getHandle call upload.
			pending.add(glyph);
			glyphsPending = true;
		}
		return glyph;
	}

	public final int getCellHeight()
	{
		return cellHeight;
	}

	@Override
	public final void upload()
	{
		final GlBase gl = DoodleGlobals.view.gl;

		// On first upload the size fields are set to the atlas size so both ratios are 1, filters
		// and wrap modes are applied, and the whole texture is allocated as transparent.
		if(glHandle == 0)
		{
			imageWidth = atlasWidth;
			imageHeight = atlasHeight;
			textureWidth = atlasWidth;
			textureHeight = atlasHeight;
			widthRatio = heightRatio = 1.0F;

			glHandle = generateHandle();

			gl.glBindTexture(GL10.GL_TEXTURE_2D, glHandle);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter.value);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter.value);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapU.value);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapV.value);

			if(bitmap != null && bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = Bitmap.createBitmap(atlasWidth, atlasHeight, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0x00000000);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			bitmap = null;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, glHandle);

		if(pending.size() != 0)
		{
			// Each pending glyph is drawn into its own bitmap with the pen at x 1 and the baseline
			// at 1 minus ascent, so the top of the ascent sits one pixel below the cell top.
			for(int i = pending.size() - 1; i >= 0; i--)
			{
				final Glyph g = (Glyph)pending.get(i);
				final char c = g.character;

				Rect rect = this.rect;
				String displayString = String.valueOf(c);
				paint.getTextBounds(displayString, 0, 1, rect);
				final int boxWidth = rect.width() == 0 ? 1 : rect.width() + 10;
				final int boxHeight = cellHeight;

				Bitmap bitmap = Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(0x00000000);
				canvas.setBitmap(bitmap);
				canvas.drawRect(0, 0, rect.width() + 10, boxHeight, clearPaint);
				canvas.drawText(displayString, 1, 1 - metrics.ascent, paint);

				// Only this glyph's rectangle of the atlas is replaced, so cells uploaded earlier
				// keep their pixels.
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, g.texX, g.texY, bitmap);
				bitmap.recycle();
			}
			pending.clear();
		}
		glyphsPending = false;
	}

	@Override
	public final void markLoaded()
	{
		super.markLoaded();
		pending.clear();
		// Requeues every cached glyph so the next upload redraws it; each glyph keeps its atlas
		// position.
		for(int i = 0, count = glyphs.size(); i < count; i++)
		{
			final Glyph g = (Glyph)glyphs.valueAt(i);
			pending.add(g);
		}
	}

	@Override
	public final void ensureBitmap()
	{

	}

	@Override
	public final int getHandle()
	{
		// Upload runs lazily here, so glyphs added by getGlyph reach the atlas the next time the
		// handle is requested.
		if(glHandle == 0 || glyphsPending)
			upload();
		return glHandle;
	}
}
