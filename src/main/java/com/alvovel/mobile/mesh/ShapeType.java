/*
 * Links each shape kind to the GL primitive it is drawn with; only filled rectangles exist, made
 * of triangles.
 */
package com.alvovel.mobile.mesh;

/**
 * Shapes ShapeRenderer draws, with the GL primitive each is made of.
 */
public enum ShapeType {
    FilledRectangle(4 /* GL_TRIANGLES */);

    private final int primitiveType;

    ShapeType(int primitiveType) {
        this.primitiveType = primitiveType;
    }

    public int getPrimitiveType() {
        return primitiveType;
    }
}
