/*
 * Reads a bitmap-font description from an XML resource and draws strings with it through a
 * SpriteBatch. The root element's string attribute lists the supported characters, and its texture
 * attribute names the image. Each module element inside a modules element supplies eight numbers
 * for the character at the same position in that string. load parses the resource, and drawChars
 * finds each character's index in the string to place sprites from the metrics table.
 */
package com.alvovel.mobile.font;

import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.R;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GlyphMap
{
	// === Objects ===
	private static HashMap cache = new HashMap();

	private String charset;

	private Texture texture;

	// 8 values per character: x, y, w, h, margin left, right, top, bottom
	private int[] metrics;

	// === Initialization ===
	private GlyphMap(AttributeSet attribs)
	{
		// A missing string attribute leaves an empty charset, so every character drawn falls back
		// to the fixed gap.
		charset = attribs.getAttributeValue(null, "string");
		if(charset == null)
			charset = new String();
		int texId = attribs.getAttributeResourceValue(null, "texture", -1);
		if(texId != -1)
			texture = AnimationCache.getInstance().getTextureById(texId);
		// Sized for eight ints per charset character; readModules fills it in module order.
		metrics = new int[charset.length() * 8];
	}

	public static GlyphMap load()
	{
		GlyphMap map = (GlyphMap)cache.get(R.xml.frame_glyphs);
		if(map == null)
		{
			XmlResourceParser parser = DoodleGlobals.activity.getResources().getXml(R.xml.frame_glyphs);
			map = parse(parser);
			parser.close();
		}
		return map;
	}

	// === XML parsing wizardry ===
	private static void skipElement(XmlPullParser xpp) throws IOException, XmlPullParserException
	{
		// Reads forward to the END_TAG that closes the element at the current depth, or to the end
		// of the document, consuming any nested elements.
		int depth = xpp.getDepth();
		int eventType = 0;

		do
		{
			eventType = xpp.next();
		}
		while((eventType != XmlPullParser.END_TAG || xpp.getDepth() > depth) && eventType != XmlPullParser.END_DOCUMENT);
	}

	private void readModules(XmlPullParser xpp, AttributeSet attribs)
	{
		// Walks the root element's children; only modules is read, and any other child is skipped
		// whole.
		final int topDepth = xpp.getDepth();
		try
		{
			int eventType = 0;

			while((eventType != XmlPullParser.END_TAG || xpp.getDepth() > topDepth) && eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = xpp.next();

				if(eventType == XmlPullParser.START_TAG)
				{
					final String name = xpp.getName();
					if(name.equalsIgnoreCase("modules"))
					{
						final int depth = xpp.getDepth();
						// index restarts at zero for each modules element, so a second modules
						// element writes over the first one's entries.
						int index = 0;
						int eventType2 = 0;

						do
						{
							eventType2 = xpp.next();
							if(eventType2 == XmlPullParser.START_TAG)
							{
								final String moduleName = xpp.getName();
								if(moduleName.equalsIgnoreCase("module"))
								{
									// attribs is a live view of the parser, so these reads see the
									// attributes of the current module tag.
									final int modX = attribs.getAttributeIntValue(null, "x", 0);
									final int modY = attribs.getAttributeIntValue(null, "y", 0);
									final int modW = attribs.getAttributeIntValue(null, "w", 0);
									final int modH = attribs.getAttributeIntValue(null, "h", 0);
									final int modL = attribs.getAttributeIntValue(null, "ml", 0);
									final int modR = attribs.getAttributeIntValue(null, "mr", 0);
									final int modT = attribs.getAttributeIntValue(null, "mt", 0);
									final int modB = attribs.getAttributeIntValue(null, "mb", 0);

									this.metrics[index++] = modX;
									this.metrics[index++] = modY;
									this.metrics[index++] = modW;
									this.metrics[index++] = modH;
									this.metrics[index++] = modL;
									this.metrics[index++] = modR;
									this.metrics[index++] = modT;
									this.metrics[index++] = modB;
								}
								else
								{
									skipElement(xpp);
								}
							}
						}
						while((eventType2 != XmlPullParser.END_TAG || xpp.getDepth() > depth) && eventType2 != XmlPullParser.END_DOCUMENT);
					}
					else
					{
						skipElement(xpp);
					}
				}
			}
		}
		catch(IOException e)
		{
			throw new InflateException(e);
		}
		catch(XmlPullParserException e)
		{
			throw new InflateException(e);
		}
	}

	private static GlyphMap parse(XmlPullParser parser)
	{
		AttributeSet attrs = Xml.asAttributeSet(parser);

		try
		{
			int type;
			// Skips ahead to the root start tag, because the GlyphMap constructor reads its
			// attributes from there.
			while((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT)
				;

			if(type != XmlPullParser.START_TAG)
				throw new InflateException(parser.getPositionDescription() + ": No start tag found");

			// Now parse the XML
			GlyphMap glyphMap = new GlyphMap(attrs);
			glyphMap.readModules(parser, attrs);

			return glyphMap;
		}
		catch(XmlPullParserException e)
		{
			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		catch(IOException e)
		{
			InflateException ex = new InflateException(parser.getPositionDescription() + ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	public final void drawChars(SpriteBatch batch, char[] data, int start, int end, float x, float y)
	{
		if(data == null)
			return;

		float dx = 0;
		for(int i = start; i < end; i++)
		{
			final char c = data[i];
			// A newline returns the pen to x but leaves y unchanged.
			if(c == '\n')
			{
				dx = 0;
				continue;
			}

			// The character's position in charset selects its eight-entry block; for index 3 the
			// block starts at 24.
			final int charIndex = charset.indexOf(c);
			if(charIndex != -1)
			{
				final int metIndex = charIndex * 8;
				// The left margin moves the pen before drawing and the top margin offsets y. After
				// drawing, the pen moves by the right margin plus the width; with ml 1, w 12 and
				// mr 2, the next character starts 15 further right.
				dx += metrics[metIndex + 4];
				batch.draw(texture, x + dx, y + metrics[metIndex + 6], metrics[metIndex + 0], metrics[metIndex + 1], metrics[metIndex + 2], metrics[metIndex + 3]);
				dx += metrics[metIndex + 5] + metrics[metIndex + 2];
			}
			else
			{
				// Characters missing from charset leave a 10-pixel gap without drawing.
				dx += 10;
			}
		}
	}
}
