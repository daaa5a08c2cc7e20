/*
 * Creates direct, native-order NIO buffers and copies float arrays into them.
 * allocatePooledByteBuffer also records each buffer in a static ObjectBag, growing the bag's array
 * under its lock, and adds the buffer's size to a running byte total.
 */
package com.alvovel.mobile.util;

import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The <code>BufferUtils</code> class copies floats into buffers and contains methods to create
 * Buffers.
 */
public class BufferUtils {
    private static ObjectBag pool;
    private static int totalAllocated = 0;
    
    /**
     * Copies numFloats floats of src into dst, starting offset floats into dst.
     */
    private static void copyFloats(float[] src, Buffer dst, int numFloats,
            int offset) {
        // Works on a duplicate, so dst's own position and limit are untouched; a ByteBuffer is
        // viewed as native-order floats, so offset and numFloats count floats, not bytes.
        FloatBuffer floats = dst instanceof ByteBuffer
                ? ((ByteBuffer) dst).duplicate().clear().order(ByteOrder.nativeOrder()).asFloatBuffer()
                : ((FloatBuffer) dst).duplicate();
        // A FloatBuffer duplicate inherits dst's limit; clear resets it to capacity so that a put
        // past that old limit still fits.
        floats.clear();
        floats.position(offset);
        floats.put(src, 0, numFloats);
    }

    private static ByteBuffer newDisposableByteBuffer(int numBytes) {
        return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
    }
    
    static {
    	// Loads nothing: the copies above are Java.
    	ArrayUtils.loadNativeLibrary();
    	pool = new ObjectBag((byte) 0);
    }

    public static FloatBuffer allocateFloatBuffer(int number) {
        ByteBuffer buf = ByteBuffer.allocateDirect(number * 4);
        buf.order(ByteOrder.nativeOrder());
        return buf.asFloatBuffer();
    }

    public static IntBuffer allocateIntBuffer() {
        ByteBuffer buf = ByteBuffer.allocateDirect(4);
        buf.order(ByteOrder.nativeOrder());
        return buf.asIntBuffer();
    }

    /**
     * Afterwards dst is ready to read: 3 floats copied into a ByteBuffer give position 0 and limit
     * 12, and into a FloatBuffer give limit 3.
     */
    public static void copyToBuffer(float[] src, Buffer dst, int numFloats) {
        copyFloats(src, dst, numFloats, 0);
        dst.position(0);
        // Set limit to indicate numFloats of valid data
        if (dst instanceof ByteBuffer)
            dst.limit(numFloats << 2);
        else if (dst instanceof FloatBuffer)
            dst.limit(numFloats);
    }

    /**
     * Allocates an auto-disposable ByteBuffer.
     */
	public static ByteBuffer allocatePooledByteBuffer(int numBytes) {
		ByteBuffer byteBuffer = newDisposableByteBuffer(numBytes);
		byteBuffer.order(ByteOrder.nativeOrder());
		totalAllocated += numBytes;
        
        synchronized(pool) {
            ObjectBag me = pool;
            Object[] items = me.items;
            
            // Proactively resize if needed
            if(me.size == items.length) {
                // Growth example: a full bag of size 8 grows to 14 slots, and one of size 0 grows
                // to 8.
                int newSize = Math.max(8, (int)(me.size * 1.75F));
                Object[] newArray = (Object[]) Array.newInstance(me.items.getClass().getComponentType(), newSize);
                System.arraycopy(me.items, 0, newArray, 0, Math.min(me.items.length, newArray.length));
                items = me.items = newArray;
            }
        
            // The bag keeps a reference to every buffer handed out here.
            items[me.size++] = byteBuffer;
            return byteBuffer;
        }
	}

}
