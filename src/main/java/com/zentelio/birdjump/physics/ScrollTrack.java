/*
 * Scrolls a vertical list of widgets inside a clipped viewport by touch. A touch-down inside the
 * viewport records a start point, each move shifts offset and blends in a velocity, and touch-up
 * starts a fling. updatePhysics slows the fling, then bounces offset back into the range 0 to
 * -overscroll. addItem stacks widgets one below another from viewRect.y and grows overscroll, so
 * setViewport must run before items are added. draw clips to the viewport, skips items outside it
 * and paints a position indicator that fades while idle.
 */
package com.zentelio.birdjump.physics;

import com.alvovel.mobile.graphics.TextureRegion;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.TouchEvent;
import com.zentelio.birdjump.geom.Rect2;
import com.zentelio.birdjump.input.TouchListener;

public final class ScrollTrack implements TouchListener{

	private boolean bouncing = false;
	public int itemCount = 0;
	/**
	 * Added to every item's y; 0 shows the top of the content and -overscroll shows its bottom.
	 */
	private float offset;
	/**
	 * Amount the content is taller than the viewport, never negative.
	 */
	private float overscroll;
	private float velocity;
	private boolean flinging = false;

	private float contentLength;
	private float lastOffset;
	private float itemSpacing;
	public Widget items[];
	private Scene host;
	private int capacity;
	private boolean held = false;
	private float lastTouchY;
	private Rect2 viewRect = new Rect2();
	private Rect2 itemRect = new Rect2();
	private long lastTime;
	private TextureRegion indicatorImage;
	private float alpha = 1;
	
	public ScrollTrack(Scene host, int itemCapacity, float itemSpacing)
	{
		this.host = host;
		this.itemSpacing = itemSpacing;
		this.capacity = itemCapacity;
		this.items = new Widget[itemCapacity];

		contentLength = 0;
	}
		
	private void updateOffset(float y, long t)
	{
		offset += (y - lastTouchY);		
		lastTouchY = y;

		//calculate velocity
		long dt = t-lastTime;

		if (dt != 0)
		{
			// Smoothed velocity keeps 60% of the old value and adds 40% of the latest movement
			// rate: from 0, a drag of 20 over a dt of 10 gives 0.8.
			velocity = velocity *.6f + ((offset - lastOffset)/dt)*.4f;
		}
		
		lastOffset = offset;
		// Same as setting lastTime to t, because dt is t minus lastTime.
		lastTime += dt;
	}
	
	public final void reset()
	{
		alpha = 1;
		offset = 0;
		bouncing = false;
		flinging = false;
		held = false;
	}
	
	public final void setViewport(float y, float height)
	{
		// Only y and height come from the caller; x 55 and width 370 are fixed.
		this.viewRect.x = 55;
		this.viewRect.y = y;
		this.viewRect.width = 370;
		this.viewRect.height = height;
	}
	
	public final void updatePhysics(long dt)
	{
		if (flinging)
		{
			//decelerate towards zero velocity
			float a = (velocity<0.f) ? 1.f : -1.f;
			// Speed moves toward zero by 0.001 per unit of dt: a velocity of 0.5 with dt 16
			// becomes 0.484.
			float newVelocity = dt*.001f*a + velocity;
			
			offset += dt*newVelocity;
			
			// The fling ends once the velocity reaches zero or changes sign, and a bounce starts
			// if the offset is outside the content range.
			if (velocity*newVelocity <=0)
			{
				flinging = false;

				if (offset > 0 || offset < -overscroll)
					bouncing = true;
			}
			else
				velocity = newVelocity;
		}
		
		if (bouncing)
		{
			// Past the top, each call keeps four fifths of the offset (10 becomes 8); past the
			// bottom, each call closes a fifth of the gap to -overscroll.
			if (offset > .01f)
				offset = offset*4/5;
			else if (offset < -overscroll)
				offset -= (offset+overscroll)/5;	
			else
				bouncing = false;
		}
		
		if (flinging || bouncing || held)
		    alpha = 1;
		else
		{
			// While idle, the indicator fades by 0.03 per call and never drops below 0.4.
			alpha -= .03f; 
			if (alpha < .4f)
				alpha = .4f;
		}
				
		// force max overscroll
		if (offset < -viewRect.height-this.overscroll)
			offset = -viewRect.height-this.overscroll;
		
		if (offset > viewRect.height)
			offset = viewRect.height;
				
		final float MinVelocity = 0.01f;
		// cap the velocity while outside the content range
		if (offset < -overscroll)
		{
			if (velocity < -MinVelocity)
				velocity = -MinVelocity;
		}
		else
		{
			if (offset > 0 && velocity > MinVelocity)
				velocity = MinVelocity;
		}

	}
	
	public final void draw(SpriteBatch g)
	{		
		if (itemCount == 0)
			return;

		// Flushing before the scissor push keeps earlier batched draws unclipped, and the flush
		// before the pop clips the items drawn here.
		g.flush();
		
		ScissorStack.transformRect(host.getView(), viewRect, itemRect);		
		ScissorStack.push(itemRect);
				
		for (int i=0; i<itemCount; ++i)
		{
			Widget item = items[i];
			
			float y = item.position.y+offset;
			
			// Items are stacked in increasing y, so the first item below the view ends the loop.
			if (y+item.bounds.height < viewRect.y)//above the view
				continue;
			else if (y > viewRect.y+viewRect.height)//below the view
				break;			
			
			item.drawAt(g, item.position.x, item.position.y+offset);

		}		
		
		//draw scroll indicator
		if (this.indicatorImage != null)
		{
			final float indicatorW = 14;
			float indicatorH;
			float indicatorX = viewRect.x+viewRect.width-indicatorW-3;
			float indicatorY;
			
			// Past the top, the indicator sits at the top and shrinks; within range it slides, and
			// offset -overscroll/2 puts it halfway; past the bottom it shrinks and is pinned to
			// the bottom, with 10 as the smallest height.
			if (offset >= 0)
			{
				indicatorY = viewRect.y+3;
				indicatorH = Math.max(10, this.indicatorImage.getRegionHeight()*(1f - offset/(viewRect.height)));
			}
			else if (offset > -overscroll)
			{
				indicatorY = viewRect.y+3 + (-offset/overscroll)*(viewRect.height-6-this.indicatorImage.getRegionHeight());
				indicatorH = this.indicatorImage.getRegionHeight();
			}
			else
			{
				indicatorH = Math.max(10, this.indicatorImage.getRegionHeight()*((offset+overscroll)/(viewRect.height)+1));
				indicatorY = viewRect.y+viewRect.height-indicatorH-3;
			}
			
			g.setColor(1, 1, 1, alpha);
			g.draw(this.indicatorImage, indicatorX, indicatorY, this.indicatorImage.getRegionWidth(), indicatorH);
			
			g.restoreColor();
		}

		
		g.flush();
		ScissorStack.pop();
	}
	
	public final void setIndicator(TextureRegion t)
	{
		this.indicatorImage = t;
		alpha = 1;
	}
	
	public final void addItem(Widget w)
	{
		// Throws once capacity items have been added.
		if (itemCount >= capacity)
			throw new ArrayIndexOutOfBoundsException(itemCount);
		
		items[itemCount] = w;
		// With viewRect.y at 100, a first item of height 50 sits at 100 and the next one at 150.
		w.position.y = contentLength+viewRect.y;
		
		contentLength += w.bounds.height;

		itemCount++;
		
		overscroll = Math.max(0, contentLength-viewRect.height); 
	}

	@Override
	public final boolean onTouchDown(float x, float y, TouchEvent t)
	{
		// The hit test includes the viewport edges; only a touch inside it resets the drag state.
		boolean r = !(x < viewRect.x || x > viewRect.x+viewRect.width ||
				y < viewRect.y || y > viewRect.y+viewRect.height);
	
		if (r)
		{
			lastTime = t.getTimeStamp();
			lastTouchY = y;
			
			// Clearing velocity and stopping any fling or bounce makes a touch freeze the list
			// where it is.
			velocity = 0;
			lastOffset = offset;
			
			flinging = false;
			bouncing = false;
			alpha = 1;
		}
		
		return r;
	}

	@Override
	public final boolean onTouchMove(float x, float y, TouchEvent t)
	{
		// Moves are not checked against the viewport and are always accepted.
		updateOffset(y, t.getTimeStamp());
		held = true;
		alpha = 1;
		return true;
	}

	@Override
	public final boolean onTouchUp(float x, float y, TouchEvent t)
	{
		updateOffset(y, t.getTimeStamp());
		
		flinging = true;
		held = false;
		alpha = 1;
		return true;
	}
	
}
