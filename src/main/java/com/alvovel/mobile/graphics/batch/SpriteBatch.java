/*
 * Every draw overload ends in quad, which writes four vertices of five floats each into one shared
 * array; flush uploads the used part to a MeshBatch whose index pattern is fixed once at
 * construction, and draws it as triangles. State that applies to a whole draw call (bound texture,
 * blending, blend source, matrices) changes only after a flush, while the tint is packed into each
 * vertex and can change freely. begin must run, directly or through the first draw, before
 * anything reaches GL, and it loads the matrices on the GL10 of DoodleGlobals.view.
 */
package com.alvovel.mobile.graphics.batch;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.graphics.Color;
import com.alvovel.mobile.graphics.MeshBatch;
import com.alvovel.mobile.graphics.OrthographicCamera;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.VertexMode;
import com.alvovel.mobile.math.Matrix4;
import com.alvovel.mobile.mesh.VertexAttribute;
import com.alvovel.mobile.util.MathUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws textured quads in batches of up to 1000 through a MeshBatch on OpenGL ES 1 client arrays.
 * Coordinates are the 480 x 800 space of the camera, origin top left, y down; (x, y) is a
 * sprite's top-left corner. A batch is drawn when it is full, at flush and end, and before the
 * texture, blending or transform changes. Drawing while idle begins; begin while drawing and end
 * while idle do nothing.
 */
public final class SpriteBatch {
    /**
     * 1000 quads make 4000 vertices, so the highest index, 3999, still fits in the short indices.
     */
    private static final int MAX_SPRITES = 1000;
    /** x, y, packed colour, u, v for each of a quad's four corners */
    private static final int QUAD_FLOATS = 20;

    /**
     * Built once with position, packed colour and texture-coordinate attributes; only this class
     * feeds it vertices and indices.
     */
    private final MeshBatch mesh;
    /**
     * The batch being built: 1000 quads of 20 floats, 20000 floats in all.
     */
    private final float[] vertices = new float[MAX_SPRITES * QUAD_FLOATS];
    /**
     * Next free float in vertices; always a multiple of QUAD_FLOATS, so index / QUAD_FLOATS is the
     * number of waiting quads.
     */
    private int index = 0;
    /**
     * Texture of the waiting quads; never null while index is above zero, because quad sets it
     * before writing anything.
     */
    private Texture lastTexture = null;
    private boolean drawing = false;
    private boolean blending = true;
    /**
     * Starts as GL_ONE, matching the premultiplied textures that updateColor assumes.
     */
    private int blendSource = GL10.GL_ONE;

    private final OrthographicCamera camera = new OrthographicCamera();
    private final Matrix4 projection = new Matrix4();
    /**
     * Once true, the camera's combined matrix is no longer used by this batch; nothing sets it
     * back.
     */
    private boolean projectionSet = false;
    private final Matrix4 transform = new Matrix4();
    private final Matrix4 combined = new Matrix4();

    private float red = 1, green = 1, blue = 1, alpha = 1;
    /**
     * The tint packed into one float by Color.toFloatBits and written into the colour slot of
     * every vertex.
     */
    private float color;

    /**
     * The attributes mirror the layout quad writes per vertex: two position floats, one packed
     * colour, two texture coordinates.
     */
    public SpriteBatch(byte ignored) {
        mesh = new MeshBatch(VertexMode.VertexArray,
                new VertexAttribute(0, 2, "a_position"),
                new VertexAttribute(2, 4, "a_color"),
                new VertexAttribute(4, 2, "a_texCoord0"));
        short[] indices = new short[MAX_SPRITES * 6];
        // Each quad's vertices v..v+3 give two triangles, (v, v+1, v+2) and (v+2, v+3, v); for the
        // second quad, v = 4, that is 4, 5, 6, 6, 7, 4.
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i] = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 2);
            indices[i + 3] = (short) (v + 2);
            indices[i + 4] = (short) (v + 3);
            indices[i + 5] = (short) v;
        }
        // Set once; every flush draws the leading part of this fixed pattern.
        mesh.setIndices(indices);
        // Packs the starting white tint, so quads drawn before any setColor get it.
        updateColor();
    }

    /** The camera whose view this batch uses until setProjectionMatrix is called. */
    public OrthographicCamera getCamera() {
        return camera;
    }

    public void setProjectionMatrix(Matrix4 matrix) {
        // Flushes first so waiting quads draw under the old matrix; while idle, the new matrix
        // reaches GL at the next begin.
        flush();
        projection.setMatrix(matrix);
        projectionSet = true;
        if (drawing) setupMatrices();
    }

    public void setTransform(Matrix4 matrix) {
        // Same order as setProjectionMatrix: waiting quads keep the old transform.
        flush();
        transform.setMatrix(matrix);
        if (drawing) setupMatrices();
    }

    public void resetTransform() {
        flush();
        transform.setIdentity();
        if (drawing) setupMatrices();
    }

    /**
     * Re-enables texturing, which ImmediateModeRenderer10.end switches off, then loads the
     * matrices; while already drawing, neither happens.
     */
    public void begin() {
        if (drawing) return;
        drawing = true;
        DoodleGlobals.view.gl10.glEnable(GL10.GL_TEXTURE_2D);
        setupMatrices();
    }

    public void end() {
        if (!drawing) return;
        flush();
        drawing = false;
        // Forgets the texture, so the first quad of the next batch sets it afresh.
        lastTexture = null;
    }

    public void flush() {
        // An empty batch makes no GL call, so blend state and the bound texture stay as they were.
        if (index == 0) return;
        GL10 gl = DoodleGlobals.view.gl10;
        if (blending) {
            gl.glEnable(GL10.GL_BLEND);
            // With GL_ONE as the source factor this is the blend for premultiplied colour.
            gl.glBlendFunc(blendSource, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }
        // Bound on every flush, so the draw uses lastTexture whatever was bound in between.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, lastTexture.getHandle());
        mesh.setVertices(vertices, index);
        // index counts floats: three quads leave index at 60, so 60 / 20 * 6 = 18 indices are
        // drawn.
        mesh.drawTriangles(index / QUAD_FLOATS * 6);
        index = 0;
    }

    public void enableBlending() {
        // Already in the asked state: no flush, so repeated calls cost nothing.
        if (blending) return;
        flush();
        blending = true;
    }

    public void disableBlending() {
        if (!blending) return;
        flush();
        blending = false;
    }

    /** Mode 1 blends; any other draws opaque. */
    public void setMode(int mode) {
        if (mode == 1) enableBlending();
        else disableBlending();
    }

    /** The source factor of the blend: GL_ONE for the premultiplied textures, or GL_SRC_ALPHA. */
    public void setBlendSource(int factor) {
        // An unchanged factor keeps the batch going; a new one flushes and then repacks the tint,
        // since updateColor's premultiplying depends on it.
        if (factor == blendSource) return;
        flush();
        blendSource = factor;
        updateColor();
    }

    /** Each component is clamped to 0..1, as glColor does, so none spills into the next byte. */
    public void setColor(float r, float g, float b, float a) {
        // No flush here: the colour travels with each vertex, so quads of different tints share
        // one draw.
        red = Math.min(Math.max(r, 0), 1);
        green = Math.min(Math.max(g, 0), 1);
        blue = Math.min(Math.max(b, 0), 1);
        alpha = Math.min(Math.max(a, 0), 1);
        updateColor();
    }

    public void restoreColor() {
        setColor(1, 1, 1, 1);
    }

    /** Textures are premultiplied, so with GL_ONE the tint is premultiplied by its alpha too. */
    private void updateColor() {
        // Example: setColor(1, 0.5, 0, 0.5) packs (0.5, 0.25, 0, 0.5) under GL_ONE and (1, 0.5, 0,
        // 0.5) under GL_SRC_ALPHA.
        float k = blendSource == GL10.GL_ONE ? alpha : 1;
        color = Color.toFloatBits(red * k, green * k, blue * k, alpha);
    }

    private void setupMatrices() {
        // An explicit projection wins once set; otherwise the camera's matrix is read now, so
        // camera changes made after begin reach GL only at the next matrix call or begin.
        combined.setMatrix(projectionSet ? projection : camera.combined);
        Matrix4.mul(combined.values, transform.values);
        GL10 gl = DoodleGlobals.view.gl10;
        // The whole product goes into the GL projection matrix and modelview is reset to identity,
        // so no modelview left by other drawing is applied.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadMatrixf(combined.values, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /** Corners top-left, bottom-left, bottom-right, top-right, with their texture coordinates. */
    private void quad(Texture texture, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
            float u, float v, float u2, float v2) {
        if (!drawing) begin();
        // A new texture forces a flush, so quads draw in submission order; alternating between two
        // textures costs one draw call per quad.
        if (texture != lastTexture) {
            flush();
            lastTexture = texture;
        } else if (index == vertices.length) {
            flush();
        }
        float[] vs = vertices;
        int i = index;
        // Left corners take u and right corners u2; top corners take v and bottom corners v2.
        vs[i] = x1; vs[i + 1] = y1; vs[i + 2] = color; vs[i + 3] = u; vs[i + 4] = v;
        vs[i + 5] = x2; vs[i + 6] = y2; vs[i + 7] = color; vs[i + 8] = u; vs[i + 9] = v2;
        vs[i + 10] = x3; vs[i + 11] = y3; vs[i + 12] = color; vs[i + 13] = u2; vs[i + 14] = v2;
        vs[i + 15] = x4; vs[i + 16] = y4; vs[i + 17] = color; vs[i + 18] = u2; vs[i + 19] = v;
        index = i + QUAD_FLOATS;
    }

    private void rect(Texture texture, float x, float y, float w, float h, float u, float v, float u2, float v2) {
        // Example: x = 10, y = 20, w = 30, h = 40 gives corners (10, 20), (10, 60), (40, 60), (40,
        // 20).
        quad(texture, x, y, x, y + h, x + w, y + h, x + w, y, u, v, u2, v2);
    }

    /** Scaled by (scaleX, scaleY) and rotated by degrees about (x + originX, y + originY). */
    private void transformed(Texture texture, float x, float y, float originX, float originY, float w, float h,
            float scaleX, float scaleY, float rotation, float u, float v, float u2, float v2) {
        // (ox, oy) is the pivot in batch space; left, top, right and bottom are the scaled edges
        // measured from it.
        float ox = x + originX, oy = y + originY;
        float left = -originX * scaleX, top = -originY * scaleY;
        float right = (w - originX) * scaleX, bottom = (h - originY) * scaleY;
        // Zero skips the trig calls and gives exact values, so unrotated sprites keep their
        // corners exactly.
        float cos = rotation == 0 ? 1 : MathUtils.cosDegrees(rotation);
        float sin = rotation == 0 ? 0 : MathUtils.sinDegrees(rotation);
        // Each corner (lx, ly) becomes (lx cos - ly sin, lx sin + ly cos) about the pivot; with y
        // down, rotation 90 sends (w, 0) to (0, w), so positive angles turn clockwise on screen.
        quad(texture,
                ox + cos * left - sin * top, oy + sin * left + cos * top,
                ox + cos * left - sin * bottom, oy + sin * left + cos * bottom,
                ox + cos * right - sin * bottom, oy + sin * right + cos * bottom,
                ox + cos * right - sin * top, oy + sin * right + cos * top,
                u, v, u2, v2);
    }

    public void draw(Texture texture, float x, float y) {
        draw(texture, x, y, texture.getImageWidth(), texture.getImageHeight());
    }

    public void draw(Texture texture, float x, float y, float width, float height) {
        // Texture coordinates run from 0 to widthRatio and heightRatio rather than to 1.
        rect(texture, x, y, width, height, 0, 0, texture.widthRatio, texture.heightRatio);
    }

    /** The whole image at alpha / 255, then the colour as it was. */
    public void drawWithAlpha(Texture texture, float x, float y, int alpha) {
        // The old alpha is saved because setColor overwrites it; alpha 128 draws at 128 / 255,
        // about 0.502.
        float a = this.alpha;
        setColor(red, green, blue, alpha / 255f);
        draw(texture, x, y);
        setColor(red, green, blue, a);
    }

    public void draw(Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
        // Drawn at the source rectangle's own pixel size.
        draw(texture, x, y, srcWidth, srcHeight, srcX, srcY, srcWidth, srcHeight);
    }

    public void draw(Texture texture, float x, float y, float width, float height, int srcX, int srcY, int srcWidth,
            int srcHeight) {
        draw(texture, x, y, width, height, srcX, srcY, srcWidth, srcHeight, false, false);
    }

    public void draw(Texture texture, float x, float y, float width, float height, int srcX, int srcY, int srcWidth,
            int srcHeight, boolean flipX, boolean flipY) {
        draw(texture, x, y, 0, 0, width, height, 0, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
    }

    public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height,
            float rotation, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
        // Dividing by the full texture size turns pixels into coordinates: for a 512-wide texture,
        // srcX 64 and srcWidth 128 give u 0.125 and u2 0.375.
        float invWidth = 1f / texture.getTextureWidth(), invHeight = 1f / texture.getTextureHeight();
        float u = srcX * invWidth, v = srcY * invHeight;
        float u2 = (srcX + srcWidth) * invWidth, v2 = (srcY + srcHeight) * invHeight;
        // A flip swaps the two coordinates of its axis, so the same rectangle is sampled mirrored;
        // scale is fixed at 1.
        transformed(texture, x, y, originX, originY, width, height, 1, 1, rotation,
                flipX ? u2 : u, flipY ? v2 : v, flipX ? u : u2, flipY ? v : v2);
    }

    public void draw(TextureRegion region, float x, float y) {
        draw(region, x, y, region.getRegionWidth(), region.getRegionHeight());
    }

    /** A region of negative width (u2 before u) is drawn mirrored. */
    public void draw(TextureRegion region, float x, float y, float width, float height) {
        rect(region.getTexture(), x, y, width, height, region.getU(), region.getV(), region.getU2(), region.getV2());
    }

    public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
            float scaleX, float scaleY, float rotation) {
        // Same path as the texture overload, but with the region's coordinates and the given
        // scale.
        transformed(region.getTexture(), x, y, originX, originY, width, height, scaleX, scaleY, rotation,
                region.getU(), region.getV(), region.getU2(), region.getV2());
    }
}
