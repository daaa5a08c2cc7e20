package com.alvovel.mobile.mesh;

import com.alvovel.mobile.util.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * An IndexData implementation that keeps the indices in a client-side buffer, without a VBO.
 */
public final class IndexArray implements IndexData {
	private ShortBuffer shortBuffer;
	private ByteBuffer byteBuffer;

    public IndexArray (int maxIndices) {
        // Each index is a 2-byte short, so 6 indices need 12 bytes.
        this.byteBuffer = BufferUtils.allocatePooledByteBuffer(maxIndices << 1);
        // The flips below set both limits to 0, so getNumIndices is 0 until setIndices.
        this.shortBuffer = byteBuffer.asShortBuffer();
        ((Buffer) this.byteBuffer).flip();
        ((Buffer) this.shortBuffer).flip();
	}

	@Override
	public int getNumIndices() {
		return shortBuffer.limit();
	}

	/**
	 * Sets the short values as indices, discarding the old indices.
	 *
	 * @param indices the indices
	 * @param count the number of indices to copy
	 */
	@Override
	public void setIndices(short[] indices, int count) {
        ((Buffer) shortBuffer).clear();
        // count must not exceed maxIndices, or put throws BufferOverflowException. The byte limit
        // is then kept at count * 2.
        shortBuffer.put(indices, 0, count);
		((Buffer) shortBuffer).flip();
		((Buffer) byteBuffer).position(0);
		((Buffer) byteBuffer).limit(count << 1);
	}

	/**
	 * @return the underlying short buffer holding the indices.
	 */
	@Override
	public ShortBuffer getBuffer() {
		// The indices stay client-side, which is why bind, unbind and invalidate have nothing to
		// do.
		return shortBuffer;
	}

	/**
	 * does nothing
	 */
	@Override
	public void bind() {
	}

	/**
	 * does nothing
	 */
	@Override
	public void unbind() {
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void invalidate() {
	}
}
