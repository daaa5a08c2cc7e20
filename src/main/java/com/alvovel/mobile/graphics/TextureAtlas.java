/*
 * Reads a sprite atlas from an XML resource. The root TextureAtlas element names a texture
 * resource and a module count, and nested modules/module elements give each named rectangle's x,
 * y, w and h. Rectangles go into a flat int array, four ints per module, and names map to module
 * numbers. draw centres a module on a point through SpriteBatch. Parsed atlases are cached in a
 * static map keyed by resource id until clearCache.
 */
package com.alvovel.mobile.graphics;

import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.batch.SpriteBatch;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class TextureAtlas
{
  /**
   * Cache keyed by the boxed resource id.
   */
  private static HashMap atlases = new HashMap();
  private int textureResId;
  private Texture texture;
  private int regionCount;
  /**
   * Module k occupies slots 4k to 4k+3 as x, y, w, h; slots that are never filled stay -1.
   */
  private int regions[];
  /**
   * Maps the module's "bitmap" name to its module number; a later duplicate name replaces the
   * earlier one.
   */
  private HashMap regionIndices;

  /**
   * attrs tracks the parser, which sits on the root start tag here. count 3 sizes regions at 12
   * ints; more module elements than count overrun the array and throw
   * ArrayIndexOutOfBoundsException.
   */
  private TextureAtlas(AttributeSet attrs)
  {

    textureResId = attrs.getAttributeResourceValue(null, "texture", -1);
    if(textureResId == -1)throw new RuntimeException("texture atlas : texture not found");
    texture = AnimationCache.getInstance().getTextureById(textureResId);
    regionCount = attrs.getAttributeIntValue(null,"count",0);
    regions=new int[regionCount<<2];
    Arrays.fill(regions,-1);
    regionIndices=new HashMap(regionCount);
  }

  public static TextureAtlas load()
  {
    // 2130837508 is the resource id of the atlas XML
    TextureAtlas textureAtlas=(TextureAtlas)atlases.get(2130837508);
    if(textureAtlas == null)
    {
      XmlResourceParser parser = DoodleGlobals.activity.getResources().getXml(2130837508);
      textureAtlas=parse(parser);
      parser.close();
      atlases.put(2130837508,textureAtlas);
    }
    return textureAtlas;
  }

  /**
   * Called on a start tag; reads until the end tag at that depth or the end of the document,
   * consuming the element and all of its children.
   */
  private static void skipElement(XmlPullParser parser)throws IOException,XmlPullParserException
  {
    int type;
    int depth = parser.getDepth();

    do
    {
      type = parser.next();
    } while(!(type == XmlPullParser.END_TAG && parser.getDepth() <= depth) && type != XmlPullParser.END_DOCUMENT);
  }

  /**
   * Walks the root's children. Each "modules" element, matched ignoring case, has its "module"
   * children read in order, and any other element is skipped whole. Both loops end at the root's
   * end tag or the end of the document.
   */
  private void parseModules(XmlPullParser parser, AttributeSet attrs)
  {
    int type;
    try
    {
      int depth = parser.getDepth();

      outer: while(true)
      {
        loop: while(true)
        {
          type = parser.next();
          if(type == XmlPullParser.END_TAG && parser.getDepth() <= depth) break outer;
          if(type == XmlPullParser.END_DOCUMENT) break outer;
          if(type == XmlPullParser.START_TAG){
            if("modules".compareToIgnoreCase(parser.getName()) == 0){
              // Restarts at 0 for each modules element, so a second block overwrites the first
              // block's slots.
              int index=0;
              int depth2=parser.getDepth();
              inner: while(true)
              {
                while(true)
                {
                  type = parser.next();
                  // Leaving via continue loop goes back to scanning the root's children.
                  if(type == XmlPullParser.END_TAG && parser.getDepth() <= depth2) continue loop;
                  if(type == XmlPullParser.END_DOCUMENT) continue loop;
                  if(type == XmlPullParser.START_TAG){
                    if("module".compareToIgnoreCase(parser.getName()) == 0){
                      // attrs reads the current start tag. Missing numeric attributes default to
                      // 0, and a missing bitmap stores a null key.
                      String name=attrs.getAttributeValue(null,"bitmap");
                      int h=attrs.getAttributeIntValue(null,"h",0);
                      int w=attrs.getAttributeIntValue(null,"w",0);
                      int x=attrs.getAttributeIntValue(null,"x",0);
                      int y=attrs.getAttributeIntValue(null,"y",0);
                      // Read before the increments, so the third module, at index 8, maps to 2.
                      regionIndices.put(name,index/4);
                      regions[index++]=x;
                      regions[index++]=y;
                      regions[index++]=w;
                      regions[index++]=h;
                    }else{
                      skipElement(parser);
                    }
                  }
                }
              }
            }else{
              skipElement(parser);
            }
          }
        }
      }

    }catch(IOException ex)
    {
      // Both error kinds become the unchecked InflateException.
      InflateException e = new InflateException(ex);
      throw e;
    }catch(XmlPullParserException xmle)
    {
      InflateException ie = new InflateException(xmle);
      throw ie;
    }
  }

  /**
   * Skips to the first start tag. The root name must match "TextureAtlas" exactly, case included,
   * unlike module names; any other root yields null.
   */
  private static TextureAtlas parse(XmlPullParser parser)
  {
    AttributeSet attrs = Xml.asAttributeSet(parser);
    try
    {
      int type;

      do
        type = parser.next();
      while(type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

      if(type != XmlPullParser.START_TAG)throw new InflateException((new StringBuilder()).append(parser.getPositionDescription()).append(": No start tag found!").toString());
      TextureAtlas textureAtlas = null;
      String s = parser.getName();
      if(s.equals("TextureAtlas")) textureAtlas = new TextureAtlas(attrs);

      if(textureAtlas != null)
      {
        textureAtlas.parseModules(parser, attrs);
      }
      return textureAtlas;
    }catch(XmlPullParserException e)
    {
      InflateException ie = new InflateException(e.getMessage());
      ie.initCause(e);
      throw ie;
    }catch(IOException ioe)
    {
      InflateException ie = new InflateException((new StringBuilder()).append(parser.getPositionDescription()).append(": ").append(ioe.getMessage()).toString());
      ie.initCause(ioe);
      throw ie;
    }
  }

  /**
   * The next load parses the XML again; the cached atlases' textures are not disposed here.
   */
  public static void clearCache(){
    atlases.clear();
  }

  public final int getIndex(String name){
    // An unknown name unboxes null and throws NullPointerException.
    return (Integer)regionIndices.get(name);
  }

  public final void draw(SpriteBatch spriteBatch,float x,float y,int moduleId)
  {
    // Converts the module number into an array offset.
    moduleId<<=2;
    int w=regions[moduleId+2];
    int h=regions[moduleId+3];
    // Subtracting half the size centres the module on (x, y); with w=33, w>>1 is 16. The source
    // rectangle comes straight from regions.
    spriteBatch.draw(texture,x-(w>>1),y-(h>>1),w,h,regions[moduleId],regions[moduleId+1],w,h);
  }

  public final void draw(SpriteBatch spriteBatch,float x,float y,int moduleId,float sx,float sy)
  {
    moduleId<<=2;
    int w=regions[moduleId+2];
    int h=regions[moduleId+3];
    // The half-size offset is scaled as well, so the module stays centred: w=40 with sx=2 starts
    // at x-40 and is 80 wide.
    spriteBatch.draw(texture,x-(w>>1)*sx,y-(h>>1)*sy,w*sx,h*sy,regions[moduleId],regions[moduleId+1],w,h);
  }
}
