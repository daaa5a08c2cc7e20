/*
 * Keeps interleaved vertex floats in one direct byte buffer with a float view over the same bytes;
 * setVertices fills it and limits the view to the floats written, and getNumVertices reads that
 * limit back. Binding walks the attributes, moving the byte buffer to each attribute's offset
 * before its pointer call, with the whole vertex size as stride, and then sets the position back
 * to zero. bind and unbind go through GLContext.gl20 and shader locations; bindLegacy and
 * unbindLegacy use fixed-function client states on DoodleGlobals.view.gl10.
 */
package com.alvovel.mobile.graphics.mesh;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.app.GLContext;
import com.alvovel.mobile.mesh.ShaderProgram;
import com.alvovel.mobile.mesh.VertexAttribute;
import com.alvovel.mobile.mesh.VertexAttributes;
import com.alvovel.mobile.mesh.VertexData;
import com.alvovel.mobile.util.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Interleaved vertices in a direct buffer, handed to GL as client arrays.
 */
public final class VertexArray implements VertexData {
    private final VertexAttributes attributes;
    private final ByteBuffer byteBuffer;
    /**
     * A float view over byteBuffer's bytes; its limit records how many floats the last setVertices
     * wrote.
     */
    private final FloatBuffer floatBuffer;

    public VertexArray(int numVertices, VertexAttribute... attributes) {
        this.attributes = new VertexAttributes(attributes);
        byteBuffer = BufferUtils.allocatePooledByteBuffer(this.attributes.vertexSize * numVertices);
        // The flips that follow set both limits to zero, so getNumVertices is 0 until the first
        // setVertices.
        floatBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) floatBuffer).flip();
        ((Buffer) byteBuffer).flip();
    }

    @Override
    public int getNumVertices() {
        // Floats times 4 gives bytes, then divided by bytes per vertex: with a 20-byte vertex, 60
        // floats give 60 * 4 / 20 = 12 vertices.
        return floatBuffer.limit() * 4 / attributes.vertexSize;
    }

    @Override
    public void setVertices(float[] vertices, int count) {
        // count is a number of floats, as SpriteBatch passes its index; the float view is then
        // limited to it so getNumVertices follows the last upload.
        BufferUtils.copyToBuffer(vertices, byteBuffer, count);
        ((Buffer) floatBuffer).position(0);
        ((Buffer) floatBuffer).limit(count);
    }

    @Override
    public VertexAttributes getAttributes() {
        return attributes;
    }

    @Override
    public void bind(ShaderProgram shader) {
        for (int i = 0; i < attributes.getSize(); i++) {
            VertexAttribute attribute = attributes.getAttribute(i);
            int location = shader.getAttributeLocation(attribute.alias);
            GLContext.gl20.glEnableVertexAttribArray(location);
            ((Buffer) byteBuffer).position(attribute.offset);
            // Packed colours go as four unsigned bytes normalised to 0..1; every other attribute
            // goes as unnormalised floats.
            boolean packed = attribute.usage == 2;
            GLContext.gl20.glVertexAttribPointer(location, attribute.numComponents, packed ? GL10.GL_UNSIGNED_BYTE : GL10.GL_FLOAT,
                    packed, attributes.vertexSize, byteBuffer);
        }
        ((Buffer) byteBuffer).position(0);
    }

    @Override
    public void unbind(ShaderProgram shader) {
        for (int i = 0; i < attributes.getSize(); i++) {
            GLContext.gl20.glDisableVertexAttribArray(shader.getAttributeLocation(attributes.getAttribute(i).alias));
        }
    }

    @Override
    public void bindLegacy() {
        // GL takes each pointer from the buffer's current position, hence the move to the
        // attribute's offset before every pointer call.
        GL10 gl = DoodleGlobals.view.gl10;
        // Each texture-coordinate attribute takes the next unit: the first TEXTURE0, a second
        // TEXTURE1.
        int unit = 0;
        for (int i = 0; i < attributes.getSize(); i++) {
            VertexAttribute attribute = attributes.getAttribute(i);
            ((Buffer) byteBuffer).position(attribute.offset);
            switch (attribute.usage) {
            case 0: // position
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glVertexPointer(attribute.numComponents, GL10.GL_FLOAT, attributes.vertexSize, byteBuffer);
                break;
            case 1: // color
            case 2: // packed color
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glColorPointer(attribute.numComponents, attribute.usage == 2 ? GL10.GL_UNSIGNED_BYTE : GL10.GL_FLOAT,
                        attributes.vertexSize, byteBuffer);
                break;
            case 3: // normal
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
                gl.glNormalPointer(GL10.GL_FLOAT, attributes.vertexSize, byteBuffer);
                break;
            case 4: // texture coordinates
                gl.glClientActiveTexture(GL10.GL_TEXTURE0 + unit++);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glTexCoordPointer(attribute.numComponents, GL10.GL_FLOAT, attributes.vertexSize, byteBuffer);
                break;
            default:
                break;
            }
        }
        ((Buffer) byteBuffer).position(0);
    }

    @Override
    public void unbindLegacy() {
        GL10 gl = DoodleGlobals.view.gl10;
        // Walks the attributes in bindLegacy's order, so each unit's texture-coordinate array is
        // the one disabled.
        int unit = 0;
        for (int i = 0; i < attributes.getSize(); i++) {
            switch (attributes.getAttribute(i).usage) {
            case 1:
            case 2:
                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
                break;
            case 3:
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
                break;
            case 4:
                gl.glClientActiveTexture(GL10.GL_TEXTURE0 + unit++);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                break;
            default:
                break;
            }
        }
        // Disabled once after the loop, whatever the attributes, since position has no case of its
        // own.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
