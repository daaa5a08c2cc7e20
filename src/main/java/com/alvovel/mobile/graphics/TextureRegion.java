/*
 * Stores a rectangle of a Texture as normalised coordinates from u,v to u2,v2, dividing pixels by
 * the padded texture size, and can turn them back into pixel width and height.
 */
package com.alvovel.mobile.graphics;

public final class TextureRegion {

  private Texture texture;

  private float u;
  private float v;

  private float u2;
  private float v2;

  /**
   * Covers the image size, not the texture size, so padding is excluded: 300x200 inside 512x256
   * gives u2=0.5859375 and v2=0.78125.
   */
  public TextureRegion(Texture texture)
  {
    if (texture==null) throw new IllegalArgumentException();
    this.texture = texture;
    setRegion(0, 0,texture.getImageWidth(),texture.getImageHeight());

  }


  public TextureRegion(Texture texture,int x,int y,int w,int h)
  {
    this.texture = texture;
    setRegion(x, y, w, h);
  }

  private void setRegion(int x,int y,int w,int h)
  {
     // A texture size of -1 after a failed load gives negative coordinates.
     float invTexWidth = 1f / texture.getTextureWidth();
     float invTexHeight = 1f / texture.getTextureHeight();
     u = x * invTexWidth;
     v = y * invTexHeight;
     u2 = (x + w) * invTexWidth;
     v2 = (y + h) * invTexHeight;

  }

  public final Texture getTexture()
  {
    return texture;
  }

  public final float getU()
  {
    return u;
  }

  public final float getV()
  {
    return v;
  }

  public final float getU2()
  {
    return u2;
  }

  public final float getV2()
  {
    return v2;
  }

  public final float getRegionWidth()
  {
    // Uses the absolute difference, so a flipped region still reports a positive width.
    return u2>u?texture.getTextureWidth()*(u2-u):texture.getTextureWidth()*(u-u2);
  }

  public final float getRegionHeight()
  {
    return v2>v?texture.getTextureHeight()*(v2-v):texture.getTextureHeight()*(v-v2);
  }
}
