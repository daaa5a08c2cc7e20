package com.alvovel.mobile.graphics;

import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.batch.SpriteBatch;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A base class for animation data describing a single animated entity.
 */
public abstract class Animation {
    /**
     * Parsed animations keyed by resource id. A null result is stored too, but get cannot tell it
     * from a missing key, so such resources are parsed again on every call.
     */
    private static HashMap cache = new HashMap();
    
    /**
     * Reference to source texture resource.
     * All frames and actions must be contained in single texture resource.
     */
    public Texture texture;
    
    /**
     * Loads needed animation resource and returns it.
     * If animation has already been loaded, it would be
     * fetched from cache and returned.
     * @param resourceId resource to load
     * @return animation resource, or null if the root tag is not a known animation type
     */
    public static Animation loadAnimation(int resourceId) {
        // cache
        Animation animation = (Animation)cache.get(resourceId);
        if (animation == null) {
            // The resource parser starts before the document; parse moves it onto the root tag.
            XmlResourceParser parser = DoodleGlobals.activity.getResources().getXml(resourceId);
            try {
                animation = parse(parser);
                }
            finally {
                parser.close();
                }
            cache.put(resourceId, animation);
            }
        return animation;
        }
    
    // Returns appropriate animation depending on current xml tag
    private static Animation parse(XmlPullParser parser) {
        Animation result = null;
        // The attribute set follows the parser's current tag, so constructors and readXml read the
        // attributes of whatever tag the parser is on when they ask.
        AttributeSet attributes = Xml.asAttributeSet(parser);
        int type = 0;
        // Skips everything up to the first tag; a document without one raises InflateException.
        try {
            // search for tag start
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            // if error
            if (type != XmlPullParser.START_TAG) throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            // get tag name
            String name = parser.getName();
            // create appropriate result
            if (name.equals("DTileAnimation")) result = new ModuleTileAnimation(attributes); else
                if (name.equals("TileAnimation")) result = new TileAnimation(attributes); else
                    result = null;
            // if OK, read action/etc
            if (result != null) {
                // The parser is still on the root start tag here, so readXml takes its depth as
                // the bound of the root element.
                result.readXml(parser, attributes);
                }
            // ok
            return result;
            }
        catch (XmlPullParserException ex) {
            // Checked parser errors become the unchecked InflateException, so loadAnimation
            // declares no exceptions.
            InflateException inflate = new InflateException(ex.getMessage());
            inflate.initCause(ex);
            throw inflate;
            }
        catch (IOException ex) {
            // The position description is prefixed so IO failures point at the place in the XML.
            InflateException inflate = new InflateException(parser.getPositionDescription() + ": " + ex.getMessage());
            inflate.initCause(ex);
            throw inflate;
            }
        }
    
    /**
     * Clears cache with previously loaded animations.
     */
    public static void clearCache() {
        // Only parsed animations are dropped; their textures stay in AnimationCache.
        cache.clear();
        }
    
    /**
     * Reads animation using parser.
     * This method will not be called if actual animation is not found or is not asigned (==null).
     * @param parser well positionaed parser instance
     * @param attributes actual attribute list
     */
    protected void readXml(XmlPullParser parser, AttributeSet attributes) {
        }
    
    /**
     * Creates new animation cursor.
     * @return new animation cursor
     */
    public abstract FrameCursor createCursor();
    
    /**
     * Draws specified frame.
     * @param batch actual Sprite batch to use
     * @param x center of frame to draw
     * @param y frame vertical position
     * @param frame frame to draw
     */
    public abstract void draw(SpriteBatch batch, float x, float y, int frame);
    
    /**
     * Draws specified frame rotated by an angle.
     * @param batch actual Sprite batch to use
     * @param x center of frame to draw
     * @param y frame vertical position
     * @param frame frame to draw
     * @param angle rotation angle
     */
    public abstract void drawRotated(SpriteBatch batch, float x, float y, int frame, float angle);
    
    /**
     * Draws specified frame scaled on {scaleX, scaleY}.
     * @param batch actual Sprite batch to use
     * @param x center of frame to draw
     * @param y frame vertical position
     * @param frame frame to draw
     * @param scaleX horizontal scale
     * @param scaleY vertical scale
     */
    public abstract void drawScaled(SpriteBatch batch, float x, float y, int frame, float scaleX, float scaleY);
    }
