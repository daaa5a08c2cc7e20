/*
 * Offers table-based sine and cosine, a power-of-two rounding helper and thin wrappers over one
 * shared Random; the static block fills all the tables once at class load.
 */
package com.alvovel.mobile.util;

import java.util.Random;

public final class MathUtils {
	private static float[] sinTable = new float[8192];
	private static float[] cosTable = new float[8192];
    private static final int atanTableSide;
    private static final float atanStep;
    private static final float[] atanTable;
    private static Random random;
    private static final double justBelow16385;

	static {
		// 8192 elements
		for(int i = 0; i < 8192; ++i) {
			// Each entry samples the midpoint of its bin, a step of 2π/8192.
			float r = (i + 0.5F) / 8192.0F * 6.2831855F;
            sinTable[i] = (float)Math.sin(r);
            cosTable[i] = (float)Math.cos(r);
		}
		
		// Multiplying by 22.755556 (8192/360) maps degrees to indices, so 0, 90, 180 and 270
		// degrees get exact values rather than mid-bin ones.
		for(int i = 0; i < 360; i += 90) {
            sinTable[(int)(i * 22.755556F) & 8191] = (float)Math.sin(i * 0.017453292F);
            cosTable[(int)(i * 22.755556F) & 8191] = (float)Math.cos(i * 0.017453292F);
        }

        atanTableSide = (int)Math.sqrt(16384.0D);
        atanStep = 1.0F / (atanTableSide - 1);

        atanTable = new float[16384];
		for(int i = 0; i < atanTableSide; ++i) {
            for(int j = 0; j < atanTableSide; ++j) {
                atanTable[atanTableSide * j + i] = (float)Math.atan2((float)j / atanTableSide, (float)i / atanTableSide);
            }
        }
		
        random = new Random();
        justBelow16385 = Double.longBitsToDouble(Double.doubleToLongBits(16385.0D) - 1L);		
	}

	public static final float sinRadians(float rad) {
		// 1303.7972 is 8192/2π, and the & 8191 mask wraps every angle, negative ones too: -0.001
		// rad gives (int)-1.3 = -1, which maps to 8191.
		return sinTable[(int)(1303.7972F * rad) & 8191];
	}
	
	public static final float cosRadians(float rad) {
		return cosTable[(int)(1303.7972F * rad) & 8191];
	}

	public static final float sinDegrees(float angle) {
		return sinTable[(int)(22.755556F * angle) & 8191];
	}
	
	public static final float cosDegrees(float angle) {
		return cosTable[(int)(22.755556F * angle) & 8191];
	}
	
    public static int nextPowerOfTwo(int value) {
        if(value == 0) {
            return 1;
        } else {
            // Decrementing first keeps exact powers unchanged: 8 becomes 7, fills to 7 and returns
            // 8, while 5 becomes 4, fills to 7 and returns 8.
            --value;
            value |= value >> 1;
            value |= value >> 2;
            value |= value >> 4;
            value |= value >> 8;
            value |= value >> 16;
            return value + 1;
        }
    }
    
    public static final int randomInclusive(int range) {
        // Returns 0 to range inclusive; range must be at least 0, since Random.nextInt rejects a
        // bound of 0 or less.
        return random.nextInt(range + 1);
    }
    
    public static final boolean randomBoolean() {
        return random.nextBoolean();
    }
    
    public static final float randomFloat() {
        return random.nextFloat();
    }
}
