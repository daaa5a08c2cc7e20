/*
 * A Button that flips between two faces on each release: the normal and disabled image slots swap,
 * so the disabled slot holds the other face.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.util.TouchEvent;

public final class ToggleButton extends Button
{
	private boolean toggled = false;

	public ToggleButton(float x, float y, float width, float height)
	{
		super(x, y, width, height);
	}

	@Override
	public final void setImages(TextureRegion normalImage, TextureRegion pressedImage)
	{
		// The second image becomes the alternate face, and no pressed image is used.
		super.setImagesWithDisabled(normalImage, null, pressedImage);
		this.toggled = false;
	}

	@Override
	public final void setImagesWithDisabled(TextureRegion normalImage, TextureRegion pressedImage,
			TextureRegion disabledImage)
	{
		super.setImagesWithDisabled(normalImage, pressedImage, disabledImage);
		this.toggled = false;
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
		// Only the flag changes; the image slots keep holding the two toggle faces.
		this.enabled = enabled;

	}

	public final void setToggled(boolean toggled)
	{

		// A repeated value is ignored, so the faces swap only on a real change.
		if (toggled != this.toggled)
		{

			// swap the image
			TextureRegion tmp = normalImage;
			normalImage = disabledImage;
			disabledImage = tmp;
			this.toggled = toggled;
			this.currentImage = normalImage;
		}

	}

	@Override
	public final boolean onTouchMove(float x, float y, TouchEvent touch)
	{
		if (!this.enabled)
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
			this.pressed = false;
			currentImage = normalImage;
		}
		return false;
	}

	@Override
	public final boolean onTouchUp(float x, float y, TouchEvent touch)
	{
		super.onTouchUp(x, y, touch);
		// Flips on every release, inside the bounds or not, after the base call has fired the
		// action if the finger was inside.
		this.setToggled(!this.toggled);
		currentImage = normalImage;
		return true;
	}

}
