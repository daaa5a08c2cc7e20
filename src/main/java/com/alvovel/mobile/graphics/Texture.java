/*
 * Loads an image from an Android raw resource or asset, pads it to power-of-two size and uploads
 * it as a GL_TEXTURE_2D through the GL wrapper held by DoodleGlobals.view. The constructors read
 * only the image bounds, to fix the image size, the texture size and the ratios between them;
 * pixels are decoded later, by ensureBitmap or upload. getHandle uploads lazily when there is no
 * handle or dirty is set, and upload recycles the bitmap once it has been sent. dispose frees the
 * bitmaps and the GL texture and clears loaded.
 */
package com.alvovel.mobile.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import com.alvovel.mobile.DoodleGlobals;
import com.alvovel.mobile.TaskQueue;
import com.alvovel.mobile.opengl.GlBase;
import com.alvovel.mobile.util.BufferUtils;
import com.alvovel.mobile.util.MathUtils;

import java.io.InputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture{

  /**
   * Filters and wrap modes are read only inside upload, so a change takes effect at the next
   * upload.
   */
  protected TextureFilter minFilter=TextureFilter.Linear;
  protected TextureFilter magFilter=TextureFilter.Linear;
  protected WrapMode wrapU= WrapMode.ClampToEdge;
  protected WrapMode wrapV= WrapMode.ClampToEdge;

  /**
   * Padded pixels waiting for upload; upload recycles this bitmap and sets it to null.
   */
  protected Bitmap bitmap;
  protected int imageWidth;
  protected int imageHeight;
  /**
   * Power-of-two sizes from MathUtils.nextPowerOfTwo, or -1 when the source could not be opened.
   */
  protected int textureWidth;
  protected int textureHeight;
  /**
   * Fraction of the texture that the real image covers. A 300x200 image padded to 512x256 gives
   * 0.5859375 and 0.78125.
   */
  public float widthRatio;
  public float heightRatio;

  /**
   * 0 means no GL texture exists.
   */
  protected int glHandle=0;
  /**
   * -1 means the image comes from assetName instead.
   */
  private int resId=-1;
  private String assetName=null;
  private boolean loaded=false;

  /**
   * When set, getHandle and upload delete the existing GL texture and create it again; a
   * successful upload clears it.
   */
  private boolean dirty=false;
  /**
   * Shared by every Texture: generateHandle and dispose both pass handles through its slot 0.
   */
  private static IntBuffer handleBuffer=BufferUtils.allocateIntBuffer();
  /**
   * Holds the raw decode while it is being padded, so dispose can recycle it.
   */
  private Bitmap decodedBitmap;
  
  public Texture(){}

  public Texture(int id)
  {
    this.assetName = null;
    this.resId = id;
    loadSize();
  }

  public Texture(String assetName)
  {
    this.assetName = assetName;
    this.resId = -1;
    loadSize();
  }

  /**
   * With inJustDecodeBounds, decodeStream fills only outWidth and outHeight and decodes no pixels.
   * On an open failure, only the texture sizes are set to -1.
   */
  private void loadSize(){
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    InputStream inputStream=null;
    try{
       if(resId != -1){
         inputStream=DoodleGlobals.activity.getResources().openRawResource(resId);
       }else{
         inputStream=DoodleGlobals.activity.getAssets().open(assetName);
       }
    }catch(Exception ex){
      ex.printStackTrace();
    }
    if(inputStream == null)
    {
      textureWidth = -1;
      textureHeight = -1;
      (new RuntimeException()).printStackTrace();
    }else{
      BitmapFactory.decodeStream(inputStream,null,options);
      try
      {
        inputStream.close();
      }
      catch (Exception ex){}
  
      imageWidth = options.outWidth;
      imageHeight =options.outHeight;
      
      textureWidth = MathUtils.nextPowerOfTwo(imageWidth);
      textureHeight = MathUtils.nextPowerOfTwo(imageHeight);
     
      widthRatio=imageWidth*1f/textureWidth;
      heightRatio=imageHeight*1f/textureHeight;
    }
  }
  
  /**
   * Reopens the source and decodes it as ARGB_8888. On open failure it sets the texture sizes to
   * -1 and returns null.
   */
  private Bitmap decodeBitmap(){
    InputStream inputStream=null;
    Bitmap b;
    try{
       if(resId != -1){
         inputStream=DoodleGlobals.activity.getResources().openRawResource(resId);
       }else{
         inputStream=DoodleGlobals.activity.getAssets().open(assetName);
       }
    }catch(Exception ex){
    }
    if(inputStream == null)
    {
      Log.w("DoodleEngine","Texture initSize failed");
      textureWidth = -1;
      textureHeight = -1;
      if(assetName != null) 
        Log.w("DoodleEngine","Texture load failed:  assetName: " +assetName);
      else
       if(resId != -1) 
       Log.w("DoodleEngine","Texture load failed:  resId: " +resId);
      (new RuntimeException(""+this)).printStackTrace();
      return null;
    }
  
    try
    {
      Rect rect = new Rect();
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      decodedBitmap = BitmapFactory.decodeStream(inputStream, rect, options);
      inputStream.close();
      if(textureWidth==imageWidth && textureHeight==imageHeight){
          // Already power-of-two: the result is the same object as decodedBitmap, so callers must
          // clear decodedBitmap before recycling either reference.
          b = decodedBitmap;
      }else{
         // pad the image to a power-of-two bitmap
         b = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
         // Padding stays transparent. The image is drawn at (0,0), so its pixel coordinates are
         // unchanged and widthRatio and heightRatio describe the area in use.
         b.eraseColor(0);
         Canvas canvas=new Canvas(b);
         Paint p=new Paint();
         p.setDither(true);
         Bitmap temp=decodedBitmap;
         // Cleared before recycling so that dispose cannot recycle this bitmap a second time.
         decodedBitmap=null;
         canvas.drawBitmap(temp,0,0,p);
         temp.recycle();
         System.gc();
     }
    }catch(Exception ex){
      ex.printStackTrace();
      Log.w("DoodleEngine","Texture.getBigBitmap() error, bad asset?");
      b = null;
    }
    
    return b;
  }
  
  public final void setFilter(TextureFilter minFilter,TextureFilter magFilter){
    this.minFilter = minFilter;
    this.magFilter = magFilter;
  }
  
  public static int generateHandle(){
    handleBuffer.clear();
    DoodleGlobals.view.gl.glGenTextures(1,handleBuffer);
    return handleBuffer.get(0);
  }
 
  /**
   * Skips the upload when a handle exists and dirty is false. On the dirty path, dispose also
   * recycles any bitmap prepared by ensureBitmap, so the image is decoded again.
   */
  public void upload(){
    if(glHandle != 0){
      if(!dirty)
          return;
      else
          dispose();
    }
    glHandle = generateHandle();
    GlBase glBase=DoodleGlobals.view.gl;
    glBase.glBindTexture(GL10.GL_TEXTURE_2D, glHandle);
    glBase.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,minFilter.value);
    glBase.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,magFilter.value);
    glBase.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,wrapU.value);
    glBase.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,wrapV.value);  
    // decodeBitmap may leave decodedBitmap pointing at this same bitmap; clearing it stops dispose
    // recycling the bitmap twice.
    if(bitmap == null){bitmap = decodeBitmap();decodedBitmap=null;}
    if(bitmap == null){
       Log.w("DoodleEngine","Texture load failed!!! ");
       // Deletes the handle just created, leaving glHandle at 0 so the next getHandle tries again.
       dispose();
    }else{
       // Sends mip level 0 only, after the texture parameters set above.
       GLUtils.texImage2D(GL10.GL_TEXTURE_2D,0,bitmap,0);
       bitmap.recycle();
       bitmap = null;
       loaded  =true;
       dirty=false;
       TaskQueue.addRecurringTask(this);
   }
  }

  /**
   * Only a call made while the texture is unloaded queues it, once.
   */
  public void markLoaded(){
    if(!loaded){
      loaded=true;
      TaskQueue.addTask(this);
    }
  }
  
  /**
   * Keeps a live bitmap; a recycled one is replaced by a fresh decode.
   */
  public void ensureBitmap(){
    if(bitmap != null && !bitmap.isRecycled())return;
    if(bitmap != null){bitmap=null;}
    bitmap = decodeBitmap();
    decodedBitmap=null;
  }

  public int getHandle(){
    // Can trigger a full upload and needs the GL context; the result stays 0 if loading fails.
    if(glHandle == 0 || dirty)
     upload();
    return glHandle;
  }

  public final boolean hasBitmap(){
    return bitmap == null || bitmap.isRecycled() ? false : true;
  }

  public final boolean isLoaded(){
    return loaded;
  }
  
  public final void markUnloaded(){
     loaded=false;
  }

  public final boolean hasHandle(){
    return glHandle != 0;
  }

  /**
   * The source fields survive, so the texture can be uploaded again later.
   */
  public final void dispose(){
    if(bitmap != null){bitmap.recycle();bitmap=null;}
    if(decodedBitmap != null){decodedBitmap.recycle();decodedBitmap=null;}
    if(glHandle != 0){
      handleBuffer.put(0,glHandle);
      DoodleGlobals.view.gl.glDeleteTextures(1,handleBuffer);
      glHandle=0;
    }
    loaded=false;
  }
  
  public final int getImageWidth() {
    return imageWidth;
  }

  public final int getImageHeight() {
    return imageHeight;
  }
  
  public final int getTextureWidth() {
    return textureWidth;
  }

  public final int getTextureHeight() {
    return textureHeight;
  }

}
