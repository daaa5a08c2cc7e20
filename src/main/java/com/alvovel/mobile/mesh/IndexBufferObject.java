/*
 * Keeps up to 6000 16-bit indices in a pooled byte buffer, read through a short view, and mirrors
 * them into a GL element array buffer. GL20 calls are used when available, otherwise GL11.
 * setIndices fills the short view and marks it dirty. It uploads at once only while bound;
 * otherwise bind uploads it. invalidate makes a new handle, and the next bind fills it again.
 */
package com.alvovel.mobile.mesh;

import com.alvovel.mobile.app.GLContext;
import com.alvovel.mobile.opengl.GL11;
import com.alvovel.mobile.opengl.GL20;
import com.alvovel.mobile.util.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * An implementation of the {@link IndexData} interface which is backed by a VBO.
 */
public final class IndexBufferObject implements IndexData {
    private ShortBuffer shortBuffer;
    private ByteBuffer byteBuffer;
    private int bufferHandle, usage;
    private boolean dirty, bound;
    private boolean invalid = true;
    /**
     * Static, so all instances share it. genHandle reads index 0 right after each glGenBuffers
     * call.
     */
    private static final IntBuffer handleBuffer = BufferUtils.allocateIntBuffer();

	/**
	 * Creates a new IndexBufferObject with a fixed capacity of 12000 bytes.
	 *  @param maxIndices ignored
	 */
	public IndexBufferObject (int maxIndices) {
		// 12000 bytes hold 6000 shorts, whatever maxIndices is. A count above 6000 makes the put
		// in setIndices throw BufferOverflowException.
		byteBuffer = BufferUtils.allocatePooledByteBuffer(12000);
        // The short view shares the byte buffer's storage. Flipping both fresh buffers sets their
        // limits to zero, so getNumIndices returns 0 until setIndices is called.
        shortBuffer = byteBuffer.asShortBuffer();
        ((Buffer) shortBuffer).flip();
        ((Buffer) byteBuffer).flip();
        usage = 0x88E8 /* GL_DYNAMIC_DRAW */;
        bufferHandle = genHandle();
	}

	/**
	 * Binds the new buffer and reserves its full byte capacity with no data, then unbinds it.
	 * Returns 0 when neither GL context is set.
	 */
	private int genHandle () {
	    int buffer = 0;
        if (GLContext.gl20 != null) {
            GL20 gl = GLContext.gl20;
            gl.glGenBuffers(1, handleBuffer);
            gl.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, handleBuffer.get(0));
            gl.glBufferData(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, byteBuffer.capacity(), null, usage);
            gl.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, 0);
            buffer = handleBuffer.get(0);
        } else if (GLContext.gl11 != null) {
            GL11 legacy = GLContext.gl11;
            legacy.glGenBuffers(handleBuffer);
            legacy.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, handleBuffer.get(0));
            legacy.glBufferData(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, byteBuffer.capacity(), null, usage);
            legacy.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, 0);
            buffer = handleBuffer.get(0);
        }

        return buffer;
    }

	@Override
	public int getNumIndices() {
		return shortBuffer.limit();
	}

	@Override
	public void setIndices(short[] indices, int count) {
        // Stays true even after an immediate upload, so the next bind uploads the same data again.
        dirty = true;
        ((Buffer) shortBuffer).clear();
		shortBuffer.put(indices, 0, count);
		((Buffer) shortBuffer).flip();
		((Buffer) byteBuffer).position(0);
		((Buffer) byteBuffer).limit(count<<1);
        // Written at once only while this buffer is bound; otherwise the next bind uploads it. The
        // byte limit is count * 2, e.g. 6 indices give 12 bytes.
        if (bound && GLContext.gl20 != null) {
            GLContext.gl20.glBufferSubData(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, 0, byteBuffer.limit(), byteBuffer);
        } else if (bound && GLContext.gl11 != null) {
            GLContext.gl11.glBufferSubData(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, byteBuffer.limit(), byteBuffer);
        }
	}

	@Override
	public ShortBuffer getBuffer() {
		return shortBuffer;
	}

	@Override
	public void bind() {
		// A zero handle means no GL context existed when genHandle last ran.
		if (bufferHandle == 0) {
            throw new RuntimeException("index bufferHandle = 0");
        }
        if (GLContext.gl20 != null) {
            GL20 gl = GLContext.gl20;
            gl.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, bufferHandle);
            // The byte limit is rebuilt from the short count, because setIndices leaves it at
            // count * 2 and nothing here relies on that.
            if (dirty) {
                ((Buffer) byteBuffer).limit(shortBuffer.limit() << 1);
                gl.glBufferSubData(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, 0, byteBuffer.limit(), byteBuffer);
                dirty = false;
            }
        } else {
            GL11 legacy = GLContext.gl11;
            legacy.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, bufferHandle);
            if (dirty) {
                ((Buffer) byteBuffer).limit(shortBuffer.limit() << 1);
                legacy.glBufferSubData(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */, byteBuffer.limit(), byteBuffer);
                dirty = false;
            }
        }

		// setIndices reads this flag to decide whether to upload at once.
		bound = true;
	}

	@Override
	public void unbind() {
        if (GLContext.gl20 != null) {
            GLContext.gl20.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */,  0);
        } else if (GLContext.gl11 != null) {
            GLContext.gl11.glBindBuffer(0x8893 /* GL_ELEMENT_ARRAY_BUFFER */,  0);
        }
		bound = false;
	}

	@Override
	public void invalidate() {
	    // The new storage starts empty, so dirty makes the next bind upload the current indices.
	    bufferHandle = genHandle();
        dirty = true;
	}
}
