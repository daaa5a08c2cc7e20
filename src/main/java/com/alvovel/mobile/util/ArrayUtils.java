package com.alvovel.mobile.util;

import java.lang.reflect.Array;

public final class ArrayUtils {
    
	private static boolean loaded = false;
	
	/**
	 * Kept for its callers: no native library is loaded.
	 */
	public static void loadNativeLibrary() {
		// The math and buffer routines are written in Java, so no library is loaded.
		loaded = true;
	}
	
	/**
	 * 调整数组大小
	 * 
	 * @param array
	 * @param newSize
	 * @return
	 */
	public static int[] resizeIntArray(int[] array, int newSize) {
        int[] newArray = new int[newSize];
        // Copies min of both lengths: shrinking truncates, growing pads with 0.
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
        return newArray;		
	}
	
	/**
	 * 调整数组大小
	 * 
	 * @param array
	 * @param newSize
	 * @return
	 */
	public static Object[] resizeObjectArray(Object[] array, int newSize) {
        // Keeps the runtime component type, so the result casts back to the caller's array type.
        // Growing pads with null.
        Object[] newArray = (Object[]) Array.newInstance(array.getClass().getComponentType(), newSize);
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
        return newArray;
    }
}
