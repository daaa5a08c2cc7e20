/*
 * Holds an RGBA color as four floats and packs it into a 32-bit ABGR integer, with alpha in the
 * high byte and red in the low byte. The packed value is returned either with its bits read as a
 * float or as a hex string. Equality and hashing cover all four components.
 */
package com.alvovel.mobile.graphics;

public final class Color
{
  /**
   * A shared instance with public fields, so writing its fields or calling set on it changes it
   * for every user.
   */
  public static final Color WHITE=new Color(1,1,1);
  private static Color BLACK=new Color(0,0,0);
  private static Color RED=new Color(1,0,0);
  private static Color GREEN=new Color(0,1,0);
  private static Color BLUE=new Color(0,0,1);
  private static Color LIGHT_GRAY=new Color(0.75F,0.75F,0.75F);
  private static Color GRAY=new Color(0.5F,0.5F,0.5F);
  private static Color DARK_GRAY=new Color(0.25F,0.25F,0.25F);
  private static Color PINK=new Color(1.0F,0.68F,0.68F);
  private static Color ORANGE=new Color(1.0F,0.78F,0.0F);
  private static Color YELLOW=new Color(1,1,0.0F);
  private static Color MAGENTA=new Color(1,0.0F,1);
  private static Color CYAN=new Color(0.0F,1,1);
  /**
   * Channels are meant to lie in 0..1. The three-argument constructor clamps them, but set and
   * direct field writes do not.
   */
  public float r;
  public float g;
  public float b;
  public float a;
  
 
  /**
   * All four channels stay 0, giving fully transparent black, which packs to 0.
   */
  public Color(){}
  
  /**
   * Clamps each channel into 0..1 and makes the color opaque. For example, (1.5, -0.2, 0.5)
   * becomes r=1, g=0, b=0.5, a=1.
   */
  public Color(float r,float g,float b)
  {
    this.r=r;this.g=g;this.b=b;
    this.a=1;
    
    if(this.r<0){this.r=0;}else if(this.r>1){this.r=1;}
    if(this.g<0){this.g=0;}else if(this.g>1){this.g=1;}
    if(this.b<0){this.b=0;}else if(this.b>1){this.b=1;}
    if(this.a<0){this.a=0;}else if(this.a>1){this.a=1;}
  }
  
  // packed ABGR color as float; the mask keeps the bits clear of NaN patterns
  public static float toFloatBits(float r,float g,float b,float a)
  {int color=((int)(255*a)<<24)|((int)(255*b)<<16)|((int)(255*g)<<8)|((int)(255*r));return Float.intBitsToFloat(color & 0xfeffffff);}
  
  /**
   * Each channel becomes (int)(255*c), which truncates, so 0.5 gives 127. The mask turns an alpha
   * byte of 0xff into 0xfe, so WHITE packs to 0xfeffffff.
   */
  public final float toFloatBits()
  {int color=((int)(255*this.a)<<24)|((int)(255*this.b)<<16)|((int)(255*this.g)<<8)|((int)(255*this.r));return Float.intBitsToFloat(color & 0xfeffffff);}
  
  /**
   * Does not clamp. A value above 1 packs past its byte: r=2 gives 510 (0x1fe), which spills into
   * the green byte.
   */
  public final void set(float r,float g,float b,float a)
  {this.r=r;this.g=g;this.b=b;this.a=a;}
  
  @Override
  public final boolean equals(Object obj)
  {
    // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
    boolean eq=false;
    if(this == obj)eq=true;else
    if(obj==null || getClass() != obj.getClass()){}
    else
    {
       Color color=(Color) obj;
       eq=true;
       if(Float.compare(color.a,this.a) != 0){eq= false;}else
       if(Float.compare(color.b,this.b) != 0){eq= false;}else 
       if(Float.compare(color.g,this.g) != 0){eq= false;}else 
       if(Float.compare(color.r,this.r) != 0){eq= false;}             
    }
    return eq;
  }

  @Override
  public final int hashCode()
  {
    // Because -0.0f != +0.0f is false, both zeros hash to 0, so colors that are equal always get
    // equal hashes.
    int result=r!=+0.0f ? Float.floatToIntBits(r) : 0;
    result = 31 * result + (g!=+0.0f ? Float.floatToIntBits(g) : 0);
    result = 31 * result + (b!=+0.0f ? Float.floatToIntBits(b) : 0);
    result = 31 * result + (a!=+0.0f ? Float.floatToIntBits(a) : 0);
    return result;
  }

  /**
   * Same packing without the mask. Integer.toHexString drops leading zeros, so transparent black
   * prints "0" and WHITE prints "ffffffff".
   */
  @Override
  public final String toString()
  {int color=((int)(255*a)<<24)|((int)(255*b)<<16)|((int)(255*g)<<8)|((int)(255*r));return Integer.toHexString(color);}
}
