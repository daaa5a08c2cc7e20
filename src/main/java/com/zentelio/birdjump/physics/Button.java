/*
 * Provides image buttons that follow a press through the TouchListener calls and report an action
 * code to an OnValueListener when the touch is released inside their bounds. onTouchDown and
 * onTouchMove set the pressed flag and swap in the pressed image; onTouchUp clears the flag and
 * restores the normal or disabled image. Widget supplies the position and bounds, and draw scales
 * and tints the current image while the button is pressed.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.TouchEvent;
import com.zentelio.birdjump.input.TouchListener;

public class Button extends Widget implements TouchListener
{
	public TextureRegion normalImage = null;

	public TextureRegion pressedImage = null;

	public TextureRegion disabledImage = null;

	public TextureRegion currentImage = null;

	/**
	 * Package-visible so ToggleButton can drive it; while it is true, draw uses the tint and
	 * pressedScale.
	 */
	boolean pressed = false;

	private float tintRed = 1;

	private float tintGreen = 1;

	private float tintBlue = 1;

	private float tintAlpha = 1;

	protected boolean enabled = true;

	public float rotation = 0.0f;

	private float offsetX = 0.0f;

	private float offsetY = 0.0f;

	public float scaleX = 1.0f;

	public float scaleY = 1.0f;
	
	/**
	 * The grey tint shows only while the button is pressed, since the unpressed draw sets no
	 * colour.
	 */
	public final void dim()
	{
		this.tintRed = 0.5f;
		this.tintGreen = 0.5f;
		this.tintBlue = 0.5f;
		this.tintAlpha = 1.0f;
	}

	public float pressedScale = 1.0f;

	public Button()
	{

		// Widget gets zero half sizes, so the bounds are an empty rect at (122, 330) until
		// setBounds is called.
		super(122, 330, 0, 0);
	}

	public Button(float x, float y, float width, float height)
	{

		// Unlike Widget's centred bounds, here (x, y) becomes the minimum corner of the bounds and
		// also the draw position.
		super(x, y, 0, 0);
		setBounds(x, y, width, height);

	}

	/**
	 * Moves the draw position and the bounds origin together and keeps the bounds size.
	 */
	public final void setPosition(float newX, float newY)
	{

		position.x = newX;
		position.y = newY;
		bounds.x = position.x;
		bounds.y = position.y;

	}

	public final void setTransform(float rotation, float offsetx, float offsety)
	{
		this.rotation = rotation;
		this.offsetX = offsetx;
		this.offsetY = offsety;
	}

	public final void setBounds(float x, float y, float width, float height)
	{
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;
	}

	@Override
	public final void draw(SpriteBatch renderer)
	{
		if (this.currentImage != null)
		{
			// The pressed look uses the tint and pressedScale. The flush submits this tinted
			// sprite, and later draws get the white colour back.
			if (this.pressed)
			{
				renderer.setColor(tintRed, tintGreen, tintBlue, tintAlpha);
				renderer.draw(this.currentImage, position.x, position.y, offsetX, offsetY,
						this.currentImage.getRegionWidth(), this.currentImage.getRegionHeight(),
						this.pressedScale, this.pressedScale, rotation);
				renderer.flush();
				renderer.restoreColor();
			}
			else
			{
				renderer.draw(this.currentImage, position.x, position.y, offsetX, offsetY,
						this.currentImage.getRegionWidth(), this.currentImage.getRegionHeight(),
						this.scaleX, this.scaleY, rotation);
			}

		}
	}

	public void setImages(TextureRegion normalImage, TextureRegion pressedImage)
	{

		this.normalImage = normalImage;
		this.pressedImage = pressedImage;
		this.currentImage = normalImage;

	}

	public void setImagesWithDisabled(TextureRegion normalImage, TextureRegion pressedImage,
			TextureRegion disabledImage)
	{

		this.normalImage = normalImage;
		this.pressedImage = pressedImage;
		this.disabledImage = disabledImage;
		this.currentImage = normalImage;

	}

	private OnValueListener listener;

	public final void setListener(OnValueListener l)
	{

		this.listener = l;

	}

	public void setEnabled(boolean e)
	{
		this.enabled = e;
		if (!e && this.disabledImage != null)
		{
			currentImage = this.disabledImage;
		}
		else
		{
			if (this.normalImage != null)
			{
				currentImage = normalImage;
			}
		}
	}

	/**
	 * Value handed to the listener's onValue on release, such as a scene code.
	 */
	public int actionCode;

	@Override
	public final boolean onTouchDown(float x, float y, TouchEvent touch)
	{
		if (!this.enabled)
		{
			return false;
		}
		// A touch outside the bounds leaves pressed unchanged but shows the normal image.
		if (this.contains(x, y))
		{
			this.pressed = true;

			if (this.pressedImage != null)
			{
				this.currentImage = this.pressedImage;
			}

			return true;
		}
		else
		{
			currentImage = normalImage;
		}
		return false;

	}
	
	

	public final boolean isEnabled()
	{
		return this.enabled;
	}

	/**
	 * Edges count as inside, so a zero-size rect contains only its single point.
	 */
	public final boolean contains(float x, float y)
	{
		return !(x < this.bounds.x || y < this.bounds.y || x > this.bounds.x + this.bounds.width || y > this.bounds.y
				+ this.bounds.height);

	}

	public final void setOffset(float offsetX, float offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public boolean onTouchMove(float x, float y, TouchEvent touch)
	{

		if (!enabled)
		{
			return false;
		}
		if (this.contains(x, y))
		{
			this.pressed = true;
			if (this.pressedImage != null)
			{
				this.currentImage = this.pressedImage;
			}
			return true;
		}
		else
		{
			// Sliding off ends the visual press, and returning false lets the dispatcher look for
			// another listener.
			this.pressed = false;
			currentImage = normalImage;
		}
		return false;
	}

	@Override
	public boolean onTouchUp(float x, float y, TouchEvent touch)
	{

		// The action fires only when the finger lifts inside the bounds, so dragging off cancels
		// it.
		if (listener != null && this.contains(x, y))
		{
			this.listener.onValue(actionCode);
		}
		this.pressed = false;
		// A listener that disabled the button keeps its disabled image.
		currentImage = enabled || disabledImage == null ? normalImage : disabledImage;
		return false;
	}
}
