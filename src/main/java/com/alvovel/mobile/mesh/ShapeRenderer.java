package com.alvovel.mobile.mesh;

import com.alvovel.mobile.app.GLContext;
import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.callback.ImmediateModeRenderer;
import com.alvovel.mobile.graphics.Color;
import com.alvovel.mobile.math.Matrix4;

/**
 * Renders filled shapes, instances are NOT thread-safe. Shapes are drawn between {@link #begin(ShapeType)} and
 * {@link #end()} calls; only one shape type can be active at a time.
 */
public final class ShapeRenderer {

    private ImmediateModeRenderer mesh;
	private boolean transformDirty = true;
	private Matrix4 transform = new Matrix4();
	private Matrix4 projection = new Matrix4();
	private Matrix4 combined = new Matrix4();
	private Matrix4 temp = new Matrix4();
	private Color color = new Color(1, 1, 1);
	private ShapeType shapeType = null;
	private ShapeType drawType = ShapeType.FilledRectangle;
	private float drawHeight = 0;

	/**
	 * The GL20 renderer is used whenever GL20 is available.
	 */
	private ShapeRenderer () {
		if (GLContext.isGL20Available()) {
			mesh = new ImmediateModeRenderer20();
		} else {
			mesh = new ImmediateModeRenderer10(100);
		}
		// transformDirty starts true, so the first begin folds this screen transform into combined.
		transform.setOrtho2D(DoodleGlobals.activity.screenWidth, DoodleGlobals.activity.screenHeight);
	}

	public ShapeRenderer (byte ignored) {
		this();
	}

    /**
     * Ending and restarting with the same type draws the queued vertices and applies the current
     * combined matrix.
     */
    private void flush() {
        ShapeType shapeType = this.shapeType;
        end();
        begin(shapeType);
    }

    public final void end () {
        mesh.end();
        shapeType = null;
    }

    /** Draws a filled rectangle 480 units wide, from y = 0 up to the given height.
     *
     * @param height of the rectangle */
    public final void filledRect (float height) {
        if (shapeType != ShapeType.FilledRectangle) {
            throw new RuntimeException("Must call begin(ShapeType.FilledRectangle)");
        }
        if (transformDirty) {
            // Vertices already queued must be drawn with the old matrix before begin rebuilds
            // combined.
            flush();
        }
        // A rectangle is two triangles of 6 vertices, so 6 free slots are needed.
        if (mesh.getMaxVertices() - mesh.getNumVertices() < 6) {
            flush();
        }

        // The color is set before every vertex, since each vertex takes the current color.
        mesh.color(color.r, color.g, color.b, color.a);
        mesh.vertex(0, 0);
        mesh.color(color.r, color.g, color.b, color.a);
        mesh.vertex(480, 0);
        mesh.color(color.r, color.g, color.b, color.a);
        mesh.vertex(480, 0 + height);

        mesh.color(color.r, color.g, color.b, color.a);
        mesh.vertex(480, 0 + height);
        mesh.color(color.r, color.g, color.b, color.a);
        mesh.vertex(0, 0 + height);
        mesh.color(color.r, color.g, color.b, color.a);
        mesh.vertex(0, 0);
    }

    /** The type of the next self-contained fill(). */
    public final void setShapeType (ShapeType type) {
        drawType = type;
    }

    /** The height of the next self-contained fill(). */
    public final void setHeight (float height) {
        drawHeight = height;
    }

    /** Draws one rectangle of the type and height set before, from begin to end. */
    public final void fill () {
        begin(drawType);
        filledRect(drawHeight);
        end();
    }

    public final void setColor (float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }

    public final void begin (ShapeType type) {
        // Batches cannot nest; end must clear shapeType first.
        if (this.shapeType != null) {
            throw new RuntimeException("Call end() before beginning a new shape batch");
        }
        this.shapeType = type;
        // combined is rebuilt from transform and projection only when the transform has changed.
        if (transformDirty) {
            combined.setMatrix(transform);
            Matrix4.mul(combined.values, projection.values);
            transformDirty = false;
        }
        mesh.begin(combined, shapeType.getPrimitiveType());
    }

    public final void setTransformMatrix (Matrix4 mat) {
        transform.setMatrix(mat);
        transformDirty = true;
    }
}
