/*
 * Describes an animation whose frames are each one rectangle cut from the texture and drawn at an
 * offset from the given point, optionally flipped. The base constructor supplies the texture and
 * frameCount, which sizes the module arrays; readXml then fills them from a modules tag and hands
 * any actions tag to the inherited readActions, so the frames a TileCursor yields index modules
 * rather than grid tiles. All three draw methods read the same six-int record and two flip flags
 * for a frame.
 */
package com.alvovel.mobile.graphics;

import android.util.AttributeSet;
import android.view.InflateException;

import com.alvovel.mobile.graphics.batch.SpriteBatch;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A tile animation with single frame consisting of multiple textured rects (modules) inside.
 */
public final class ModuleTileAnimation extends TileAnimation {
    // frame subrectangles {xTex,yTex, width,height, xOfs,yOfs}*
    private int[] moduleRects;
    // module flipping {flipX,flipY}*
    private boolean[] moduleFlipped;
    
    /**
     * Ctor.
     * @param attributes Source attribute set
     */
    public ModuleTileAnimation(AttributeSet attributes) {
        // super must run first: it loads the texture and sets frameCount, which fixes both array
        // sizes below.
        super(attributes);
        // setup helper arrays
        moduleRects = new int[frameCount * 6];
        // Frame slots that no module tag fills keep -1 in every field.
        Arrays.fill(moduleRects, -1);
        moduleFlipped = new boolean[frameCount * 2];
        Arrays.fill(moduleFlipped, false);
        }
    
    public final void draw(SpriteBatch batch, float x, float y, int frame) {
        // get frame indices
        if (frame == -1) return;
        // Frame n's record starts at n*6 and its flags at n*2; for frame 2 the offsets sit at 16
        // and 17 and the flags at 4 and 5. A frame of -1 is the cursor's idle value and draws
        // nothing.
        int baseIndex = frame * 6;
        // finally draw frame
        batch.draw(texture, x + moduleRects[baseIndex + 4],y + moduleRects[baseIndex + 5],
                        moduleRects[baseIndex + 2],moduleRects[baseIndex + 3],
                        moduleRects[baseIndex + 0],moduleRects[baseIndex + 1],
                        moduleRects[baseIndex + 2],moduleRects[baseIndex + 3],
                        moduleFlipped[frame << 1],moduleFlipped[(frame << 1) + 1]);
        }
    
    /**
     * Passes the shifted position and then the negated offset, whose sum is (x, y) again; the
     * texture rectangle and flips match draw.
     */
    public final void drawRotated(SpriteBatch batch, float x, float y, int frame, float angle) {
        // get frame indices
        if (frame == -1) return;
        // get needed coordinates (regarding to the rotation)
        int baseIndex = frame * 6;
        // finally draw rotated frame
        batch.draw(texture, x + moduleRects[baseIndex + 4],y + moduleRects[baseIndex + 5],
                        -moduleRects[baseIndex + 4],-moduleRects[baseIndex + 5],
                        moduleRects[baseIndex + 2],moduleRects[baseIndex + 3],angle,
                        moduleRects[baseIndex + 0],moduleRects[baseIndex + 1],
                        moduleRects[baseIndex + 2],moduleRects[baseIndex + 3],moduleFlipped[frame << 1],moduleFlipped[(frame << 1) + 1]);
        }
    
    public final void drawScaled(SpriteBatch batch, float x, float y, int frame, float scaleX, float scaleY) {
        // get frame indices
        if (frame == -1) return;
        // Offsets and on-screen size are scaled but the texture rectangle is not; an offset of 10
        // at scale 2 places the module 20 units from (x, y).
        int baseIndex = frame * 6;
        // finally draw scaled frame
        batch.draw(texture, x + moduleRects[baseIndex + 4] * scaleX,y + moduleRects[baseIndex + 5] * scaleY,
                        moduleRects[baseIndex + 2] * scaleX,moduleRects[baseIndex + 3] * scaleY,
                        moduleRects[baseIndex + 0],moduleRects[baseIndex + 1],
                        moduleRects[baseIndex + 2],moduleRects[baseIndex + 3],
                        moduleFlipped[frame << 1],moduleFlipped[(frame << 1) + 1]);
        }
    
    protected final void readXml(XmlPullParser parser, AttributeSet attributes) {
        // read to the end of current tag
        int depth = parser.getDepth();
        // Each loop stops at the END_TAG whose depth is not deeper than its opening tag, which is
        // that tag's own close, or at END_DOCUMENT.
        try {
            int evt;
            // while have something to read
            while (((evt = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() <= depth)  == false &&
                     evt != XmlPullParser.END_DOCUMENT) {
                if (evt == XmlPullParser.START_TAG) {
                    // determine needed tag
                    String tagName = parser.getName();
                    // Tag names are compared without regard to case.
                    if ("modules".compareToIgnoreCase(tagName) == 0) {
                        int modulesDepth = parser.getDepth();
                        int idx = 0, jdx = 0;
                        // Indices restart at 0 and the arrays are reset, so a later modules tag
                        // replaces earlier modules rather than appending.
                        Arrays.fill(moduleRects, -1);
                        // while have something to read
                        while (((evt = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() <= modulesDepth)  == false &&
                                 evt != XmlPullParser.END_DOCUMENT) {
                            // A module tag is not skipped; its END_TAG is one level deeper than
                            // modulesDepth, so the loop just continues past it.
                            if (evt == XmlPullParser.START_TAG) {
                                // check for module
                                if ("module".compareToIgnoreCase(parser.getName()) == 0) {
                                    // read all module parameters
                                    int h = attributes.getAttributeIntValue(null,"h", 0);
                                    // attributes wraps the parser, so these reads see the module
                                    // tag just reached; missing numbers default to 0 and missing
                                    // flips to false.
                                    int w = attributes.getAttributeIntValue(null,"w", 0);
                                    int x = attributes.getAttributeIntValue(null,"x", 0);
                                    int y = attributes.getAttributeIntValue(null,"y", 0);
                                    int cx = attributes.getAttributeIntValue(null,"cx", 0);
                                    int cy = attributes.getAttributeIntValue(null,"cy", 0);
                                    boolean flipX = attributes.getAttributeBooleanValue(null, "fx", false);
                                    boolean flipY = attributes.getAttributeBooleanValue(null, "fy", false);
                                    // save module to the tree
                                    moduleRects[idx++] = x;
                                    // Modules fill frames in document order, module k going to
                                    // frame k; more modules than frameCount make these stores
                                    // throw ArrayIndexOutOfBoundsException.
                                    moduleRects[idx++] = y;
                                    moduleRects[idx++] = w;
                                    moduleRects[idx++] = h;
                                    moduleRects[idx++] = cx;
                                    moduleRects[idx++] = cy;
                                    moduleFlipped[jdx++] = flipX;
                                    moduleFlipped[jdx++] = flipY;
                                    }
                                else {
                                    // skip all the unknown elements
                                    skipTag(parser);
                                    }
                                }
                            }
                        // ok
                        }
                    else if ("actions".compareToIgnoreCase(tagName) == 0) {
                        // read actions
                        readActions(parser, attributes);
                        }
                    else {
                        // skip unknown element
                        skipTag(parser);
                        }
                    }
                }
            }
        catch (IOException ex) {
            // IO and parser failures are rethrown as the unchecked InflateException that
            // Animation.parse also uses.
            throw new InflateException(ex);
            }
        catch (XmlPullParserException ex) {
            throw new InflateException(ex);
            }
        }
    }
