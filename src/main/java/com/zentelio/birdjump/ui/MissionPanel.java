/*
 * End-of-mission panel that falls from above, bounces until it rests, then counts five scores up
 * to their targets. reset puts it off screen at rest. While finished is false, update applies the
 * downward acceleration. Once finished is set, each call raises each unfinished shown score by one
 * and rebuilds the value text. setTargets needs at least five scores and starts each count 100
 * below its target. draw shifts the background and every text by position.y.
 */
package com.zentelio.birdjump.ui;

import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.font.Alignment;
import com.alvovel.mobile.font.FontManager;
import com.alvovel.mobile.font.FontTexture;
import com.alvovel.mobile.font.TextLayout;
import com.zentelio.birdjump.physics.MovingSprite;

public final class MissionPanel extends MovingSprite{

	private Texture background;
	private TextLayout titleLabel;
	private TextLayout labelText;
	private TextLayout valueText;
	
	private int[] targetScores = new int[5];
	private int shownScores[] = new int[targetScores.length];
	
	private String scoreText = "";
	public boolean finished = false;
	private boolean scoreDone = false;
	
	public MissionPanel()
	{
		super(0,0,0,0);
		AnimationCache animCache = AnimationCache.getInstance();
				
		background = animCache.getTextureByName("mission_panel.png");
		
		FontManager fontManager = FontManager.getInstance();
		FontTexture labelFont = fontManager.getFont(22, false, "font/comicbd.ttf");
		FontTexture titleFont = fontManager.getFont(32, true, "font/comicbd.ttf");
		FontTexture valueFont = fontManager.getFont(22, true, "font/comicbd.ttf");

		titleLabel = new TextLayout("MISSIONSUCCESSFAILED ", titleFont);
		titleLabel.setTint(0.75f, 0.75f, 0.75f, 1.0f);
		titleLabel.setAlignment(Alignment.CENTER);
		titleLabel.setWrapWidth(480);
		
		labelText = new TextLayout("height,.home:", labelFont);
		labelText.setTint(0.7f, 0.7f, 0.7f, 1.0f);
		labelText.setAlignment(Alignment.RIGHT);
		labelText.setWrapWidth(380);

		valueText = new TextLayout("0123456789 ", valueFont);
		valueText.setTint(0.7f, 0.7f, 0.7f, 1.0f);
		valueText.setAlignment(Alignment.LEFT);
		valueText.setWrapWidth(480);
		
		// velocity.y is the fall speed, and this is its acceleration.
		this.acceleration.set(0, 40);
		// Each label line starts with a newline so the labels line up with the value lines, which
		// also start with one.
		String newText = "";
		
		newText += "\nThe height achieved:          ";
		newText += "\nWorm Eaten:          ";
		newText += "\nMonsters Shot:          ";
		newText += "\nBalloons Collected:          ";
		newText += "\nElastic Rope Got:          ";
		labelText.setText(newText);
		
	}

	
	public final void reset()
	{			
		// Starts 600 above, a full panel height, so the panel begins off screen.
		this.position.set(0, -600);
		this.velocity.set(0, 0);				
		this.finished = false;
		
		for (int i=0; i<this.shownScores.length; ++i)
		{
			shownScores[i] = 0;
		}
		
		this.scoreDone = false;
	}
	
	@Override
	public final void update(long dt)
	{
		if(finished)
		{
			if (!this.scoreDone)
			{
				this.scoreText = "";		
				
				boolean done = true;
				
				for (int i=0; i<targetScores.length; ++i)
				{
					// The count ends only when every shown score has reached its target, one step
					// per call.
					if (shownScores[i] < targetScores[i])
					{
						shownScores[i]++;
						
						done = false;
					}
					
				  // The padding pushes each number to the right of its label.
				  this.scoreText += "\n                              "+this.shownScores[i];				  
				}
					
				if (!done)
				{
					valueText.setText(this.scoreText);
				}
				else
				{
					scoreDone = true;
					
					valueText.setText(this.scoreText);
				}
			}
			
			return;
		}

		// dt 50 gives 0.5, so velocity.y rises by 20 and the panel moves by velocity.y times 0.5.
		float dts = dt * 1.0f /100;
		
		this.velocity.translate(0, acceleration.y*dts);
		this.position.translate(0, velocity.y*dts);
		
		// On landing while moving down, the speed loses 80 and reverses: 200 becomes 120 upward; a
		// speed under 80 ends the fall and sets finished.
		if(position.y > 0 && velocity.y > 0)
		{
			velocity.y -= 80;
			if(velocity.y < 0)
			{
				finished = true;
			}
			else
			{
				velocity.y *= -1;			
			}
		}
		
	}
	
	@Override
	public final void draw(SpriteBatch g)
	{		
		final float PANEL_WIDTH = 480;
		final float PANEL_HEIGHT = 600;
		final int PANEL_TOP_MARGIN = 40;
		
		// The background sits 40 below position.y, and the texts sit at fixed offsets from that
		// same line.
		g.draw(background, 0, PANEL_TOP_MARGIN+position.y, PANEL_WIDTH, PANEL_HEIGHT);
		
		titleLabel.draw(g, 0, 120+40+position.y);
		labelText.draw(g, 50, 190+40+position.y);
		valueText.draw(g, 0, 192+40+position.y);
		
	}

	public final void setResult(boolean success)
	{
		if (success)
			titleLabel.setText("MISSION SUCCESS");
		else 
			titleLabel.setText("MISSION FAILED");		
	}
	
	public final void setTargets(int[] scores)
	{		
		scoreText = "";
		
		for (int i=0; i<targetScores.length; ++i)
		{				
			// Only the first five scores are read, and fewer than five throws.
			targetScores[i] = scores[i];			
			// Counting starts 100 below the target and never below zero: 250 starts at 150, and 30
			// starts at 0.
			shownScores[i] = targetScores[i]-100 < 0 ? 0 : targetScores[i]-100;
			
			scoreText += "\n                              "+shownScores[i];
		}
		
		scoreDone = false;
		valueText.setText(scoreText);
	}
}
