/*
 * Treats the texture as a grid of equal frames, rows by columns, and draws frame n from the cell
 * at row n / columns, column n % columns, centered on the given point. The constructor reads
 * texture and grid attributes from the root tag; readXml then walks its children and hands an
 * actions tag to readActions, which builds the per-action frame, duration and next-action arrays
 * that TileCursor reads while playing. Parsing collects into static scratch buffers shared by
 * every instance, growing them in steps of 32, and trims them to the counts read when the actions
 * tag closes.
 */
package com.alvovel.mobile.graphics;

import android.util.AttributeSet;
import android.view.InflateException;

import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.ArrayUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for animations with tiled frames.
 * A so-called TileSet.
 */
public class TileAnimation extends Animation {
    // temporary read data
    private static int[] actionIdBuffer = new int[32];
    /**
     * These scratch arrays are static, so each parse reuses whatever earlier parses grew them to;
     * only the trimmed arrays stored in the fields are kept per instance.
     */
    private static int[] nextIdBuffer = new int[32];
    private static int[][] frameBuffer = new int[32][];
    private static int[][] durationBuffer = new int[32][];
    private static int[] sequenceFrameBuffer = new int[32];
    private static int[] sequenceDurationBuffer = new int[32];
    
    // frame/action parameters
    private int rows,columns;
    /**
     * Pixel size of one grid cell, set by integer division of the image size, so a 100-pixel-wide
     * image with 3 columns gives 33 and leaves 1 pixel unused.
     */
    private int frameWidth,frameHeight;
    /**
     * Defaults to rows * columns; ModuleTileAnimation sizes its module arrays by it, and
     * TileCursor drops frames greater than it.
     */
    protected int frameCount;
    
    /**
     * Action identifiers
     */
    protected int[] actionIds;
    /**
     * Indices of the actions each action would switch to.
     */
    protected int[] actionNext;
    /**
     * All the frame numbers involved in each action.
     */
    protected int[][] actionFrames;
    /**
     * Time elapsed by every frame of an action.
     */
    protected int[][] actionDurations;
    
    /**
     * Loads all the necessary data by the attribute set specified.
     * @param attributes Source attribute set
     */
    public TileAnimation(AttributeSet attributes) {
        // has texture
        int textId = attributes.getAttributeResourceValue(null, "texture", 0);
        // The texture attribute must reference a resource, or construction fails before any grid
        // value is read; the Texture comes from AnimationCache, so animations naming the same
        // resource share one Texture.
        if (textId == 0) throw new IllegalArgumentException("texture attribute is not found in Animation xml");
        // load texture
        this.texture = AnimationCache.getInstance().getTextureById(textId);
        // remaining data
        this.rows = attributes.getAttributeIntValue(null, "rows", 1);
        // rows and columns default to 1, making the whole image a single frame; a value of 0 makes
        // the divisions below throw ArithmeticException.
        this.columns = attributes.getAttributeIntValue(null, "columns", 1);
        this.frameCount = attributes.getAttributeIntValue(null, "count", this.rows * this.columns);
        // sizes
        this.frameWidth = this.texture.getImageWidth() / this.columns;
        this.frameHeight = this.texture.getImageHeight() / this.rows;
        }
    
    // Skips all tags until closing tag of currently opened tag is found
    static protected void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Call with the parser on a START_TAG; it consumes events until that tag's END_TAG, where
        // depth is back to the starting level, or until the document ends, leaving the parser on
        // that event.
        int evt;
        final int depth = parser.getDepth();
        while (((evt = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() <= depth)  == false &&
                 evt != XmlPullParser.END_DOCUMENT);
        }
    
    /**
     * Each call returns an independent cursor with its own time and action state, all reading this
     * animation's action arrays.
     */
    public final FrameCursor createCursor() {
        return new TileCursor(this);
        }
    
    public void draw(SpriteBatch batch, float x, float y, int frame) {
        // get frame indices
        if (frame == -1) return;
        // Frame 6 in a 4-column grid is row 1, column 2; with 64-pixel cells its texture corner is
        // (128, 64) and it is drawn from (x - 32, y - 32).
        int frameRow = frame / this.columns;
        int frameColumn = frame % this.columns;
        // get texture coordinates
        int texCoordX = frameColumn * this.frameWidth;
        int texCoordY = frameRow * this.frameHeight;
        // finally draw tile
        batch.draw(texture, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1),
                        this.frameWidth,this.frameHeight,
                        texCoordX,texCoordY,this.frameWidth,this.frameHeight);
        }
    
    public void drawRotated(SpriteBatch batch, float x, float y, int frame, float angle) {
        // get frame indices
        if (frame == -1) return;
        // The half-size pair added to the centered corner gives back (x, y); flips are always off
        // on this path.
        int frameRow = frame / this.columns;
        int frameColumn = frame % this.columns;
        // get texture coordinates
        float scaledFrameWidth = this.frameWidth;
        float scaledFrameHeight = this.frameHeight;
        int texCoordX = (int)(frameColumn * this.frameWidth);
        int texCoordY = (int)(frameRow * this.frameHeight);
        // finally draw rotated tile
        batch.draw(texture, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1),
                        this.frameWidth >> 1,this.frameHeight >> 1,
                        scaledFrameWidth,scaledFrameHeight,angle,
                        texCoordX,texCoordY,(int)scaledFrameWidth,(int)scaledFrameHeight,false,false);
        }
    
    public void drawScaled(SpriteBatch batch, float x, float y, int frame, float scaleX, float scaleY) {
        // get frame indices
        if (frame == -1) return;
        int frameRow = frame / this.columns;
        int frameColumn = frame % this.columns;
        // get texture coordinates
        int origFrameWidth = this.frameWidth;
        int origFrameHeight = this.frameHeight;
        // Only the on-screen size and the centering offset are scaled; the source rectangle stays
        // at the unscaled cell size.
        float scaledFrameWidth = origFrameWidth * scaleX;
        float scaledFrameHeight = origFrameHeight * scaleY;
        int texCoordX = frameColumn * origFrameWidth;
        int texCoordY = frameRow * origFrameHeight;
        // finally draw scaled tile
        batch.draw(texture, x - (this.frameWidth >> 1) * scaleX, y - (this.frameHeight >> 1) * scaleY,
                        scaledFrameWidth,scaledFrameHeight,
                        texCoordX,texCoordY,origFrameWidth,origFrameHeight);
        }
    
    protected void readXml(XmlPullParser parser, AttributeSet attributes) {
        // read to the end of current tag
        int depth = parser.getDepth();
        // Children other than actions are skipped whole, so unknown tags and everything nested in
        // them never reach readActions.
        try {
            int evt;
            // while have something to read
            while (((evt = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() <= depth)  == false &&
                     evt != XmlPullParser.END_DOCUMENT) {
                if (evt == XmlPullParser.START_TAG) {
                    // determine needed tag
                    String tagName = parser.getName();
                    if ("actions".compareToIgnoreCase(tagName) == 0) {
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
            throw new InflateException(ex);
            }
        catch (XmlPullParserException ex) {
            throw new InflateException(ex);
            }
        }
    
    // Reads tag with action schedule
    protected final void readActions(XmlPullParser parser, AttributeSet attributes) {
        // read to the end of current tag
        int depth = parser.getDepth();
        // actionCount restarts at 0 on each call, so a second actions tag replaces the arrays
        // built from the first.
        try {
            int evt;
            // clear cache
            int actionCount = 0;
            // while have something to read
            while (((evt = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() <= depth)  == false &&
                     evt != XmlPullParser.END_DOCUMENT) {
                if (evt == XmlPullParser.START_TAG) {
                    // determine needed tag
                    String tagName = parser.getName();
                    // Action ids and next references are read as resource references defaulting to
                    // -1; repeat sets an action's next to its own id, so it loops without end.
                    if ("action".compareToIgnoreCase(tagName) == 0) {
                        // enter xml queue:
                        //     check buffers
                        if (actionCount >= actionIdBuffer.length) {
                            // reallocate buffers
                            actionIdBuffer = ArrayUtils.resizeIntArray(actionIdBuffer, actionIdBuffer.length + 32);
                            // All four action buffers grow together by 32, keeping one slot per
                            // action in each; the 33rd action raises them from 32 to 64 entries.
                            nextIdBuffer = ArrayUtils.resizeIntArray(nextIdBuffer, nextIdBuffer.length + 32);
                            frameBuffer = (int[][])ArrayUtils.resizeObjectArray(frameBuffer, frameBuffer.length + 32);
                            durationBuffer = (int[][])ArrayUtils.resizeObjectArray(durationBuffer, durationBuffer.length + 32);
                            }
                        //     get action id
                        actionIdBuffer[actionCount] = attributes.getAttributeResourceValue(null, "id", -1);
                        //     get next action
                        //         repeat flag?
                        boolean repeat = attributes.getAttributeBooleanValue(null, "repeat", false);
                        //             if yes, then next is this one (infinite repeat)
                        if (repeat) nextIdBuffer[actionCount] = actionIdBuffer[actionCount]; else nextIdBuffer[actionCount] = attributes.getAttributeResourceValue(null, "next", -1);
                        // read all the frames
                        int depthAction = parser.getDepth();
                        // sequenceCount restarts for each action, while the sequence buffers are
                        // shared by all actions.
                        int sequenceCount = 0;
                        while (((evt = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() <= depthAction)  == false &&
                                 evt != XmlPullParser.END_DOCUMENT) {
                            if (evt == XmlPullParser.START_TAG) {
                                tagName = parser.getName();
                                // determine needed tag
                                if ("sequence".compareToIgnoreCase(tagName) == 0) {
                                    // check buffers
                                    if (sequenceCount >= sequenceFrameBuffer.length) {
                                        // reallocate buffers
                                        sequenceFrameBuffer = ArrayUtils.resizeIntArray(sequenceFrameBuffer, sequenceFrameBuffer.length + 32);
                                        sequenceDurationBuffer = ArrayUtils.resizeIntArray(sequenceDurationBuffer, sequenceDurationBuffer.length + 32);
                                        }
                                    // add frame to the queue
                                    sequenceFrameBuffer[sequenceCount] = attributes.getAttributeIntValue(null, "f", 0);
                                    // A missing f means frame 0 and a missing d means a duration
                                    // of 100; each sequence tag adds one step in document order.
                                    sequenceDurationBuffer[sequenceCount] = attributes.getAttributeIntValue(null, "d", 100);
                                    sequenceCount++;
                                    }
                                else {
                                    // skip unknown element
                                    skipTag(parser);
                                    }
                                }
                            }
                        //     get sequence
                        //         add the sequence
                        frameBuffer[actionCount] = ArrayUtils.resizeIntArray(sequenceFrameBuffer, sequenceCount);
                        // Each action keeps these trimmed arrays, since the shared sequence
                        // buffers are overwritten by the next action.
                        durationBuffer[actionCount] = ArrayUtils.resizeIntArray(sequenceDurationBuffer, sequenceCount);
                        // ok
                        actionCount++;
                        }
                    else {
                        // skip unknown element
                        skipTag(parser);
                        }
                    }
                }
            // ok, save all the actions
            // sizes
            actionIds = ArrayUtils.resizeIntArray(actionIdBuffer, actionCount);
            // Next ids are then turned into action indices: each entry becomes the index of the
            // first action with that id, or -1 if none has it. With ids {walk, run} and next {run,
            // walk} the result is {1, 0}. A next left at -1 matches an action whose own id also
            // defaulted to -1.
            actionNext = ArrayUtils.resizeIntArray(nextIdBuffer, actionCount);
            // ids to indices
            for (int indexId = 0; indexId < actionNext.length; indexId++) {
                int[] dest = actionNext;
                int[] items = actionIds;
                int actionToFind = actionNext[indexId];
                int result = -1;
                for (int id = 0; id < items.length; id++) {
                    if (items[id] == actionToFind) {
                        result = id;
                        break;
                        }
                    }
                // set resulting index
                dest[indexId] = result;
                }
            // data
            actionFrames = (int[][])ArrayUtils.resizeObjectArray(frameBuffer, actionCount);
            // All four arrays are indexed by action position, the same index that actionNext now
            // holds and that TileCursor uses.
            actionDurations = (int[][])ArrayUtils.resizeObjectArray(durationBuffer, actionCount);
            }
        catch (IOException ex) {
            // Failures are rethrown as unchecked InflateException, as in readXml.
            throw new InflateException(ex);
            }
        catch (XmlPullParserException ex) {
            throw new InflateException(ex);
            }
        }
    }
