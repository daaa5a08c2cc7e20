/*
 * Keeps a process-wide list of FontTexture objects so that each combination of size, bold flag and
 * font asset name is built once and then shared. getFont searches the list under a lock. On a miss
 * it creates the texture, records it and returns it, loading the typeface from the activity's
 * assets unless the name is null. reloadAll walks the same list to dispose each texture and
 * requeue its glyphs for redrawing. release empties the list and forgets the singleton.
 */
package com.alvovel.mobile.font;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alvovel.mobile.DoodleGlobals;

import java.util.ArrayList;

public final class FontManager
{
	// === Static accessors ===
	private static FontManager instance;

	private ArrayList fonts = null;

	private byte[] lock = new byte[0];

	// === Intialization ===
	private FontManager()
	{
		fonts = new ArrayList();
	}

	public static FontManager getInstance()
	{
		if(instance == null)
			instance = new FontManager();
		return instance;
	}

	/**
	 * After release, the next getInstance call builds a fresh, empty manager.
	 */
	public static void release()
	{
		if(instance != null)
		{
			instance.fonts.clear();
			instance.fonts = null;
			instance = null;
		}
	}

	// === Manager methods ===
	public final FontTexture getFont(int size, boolean bold, String fontName)
	{
		synchronized(lock)
		{
			FontTexture fontTexture = null;
			for(int i = fonts.size() - 1; i >= 0; i--)
			{
				FontTexture fontCandidate = (FontTexture)fonts.get(i);
				// The name is compared by value, so an equal name, or null, reuses a texture.
				if(fontCandidate.size == size && fontCandidate.bold == bold && fontCandidate.italic == false && TextUtils.equals(fontCandidate.fontName, fontName))
				{
					fontTexture = fontCandidate;
					break;
				}
			}

			if(fontTexture == null)
			{
				Typeface typeface = null;

				if(fontName == null)
				{
					typeface = Typeface.DEFAULT;
					fontTexture = new FontTexture(typeface, size, bold, fontName);
				}
				else
				{
					Activity activity = DoodleGlobals.activity;

					AssetManager assets = activity.getAssets();

					typeface = Typeface.createFromAsset(assets, fontName);

					fontTexture = new FontTexture(typeface, size, bold, fontName);
				}

				fonts.add(fontTexture);
			}
			return fontTexture;
		}
	}

	public final void reloadAll()
	{
		synchronized(lock)
		{
			for(int i = fonts.size() - 1; i >= 0; i--)
			{
				FontTexture fontTexture = (FontTexture)fonts.get(i);
				fontTexture.dispose();
				fontTexture.markLoaded();
			}
		}
	}
}
