/*
 * Runs a platform that slides sideways at a fixed amount per call until launched, then falls under
 * LevelManager.gravity scaled by LevelManager.deltaTime. setMode picks the slide direction and
 * turn-around range from the current position. launch zeroes velocity, so the fall starts from
 * rest, and reset puts it back in the sliding state at a new spot.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.physics.MovingSprite;
import com.zentelio.birdjump.scene.LevelManager;

/**
 * Moves like SlidingPlatform before launch. After launch, it accelerates under
 * LevelManager.gravity with no time limit.
 */
public final class BouncePlatform extends MovingSprite {
   private Animation atlas;
   private FrameCursor animation;
   public BouncePlatform next;
   public boolean launched;
   private int mode;
   private float travel;
   private float range;

   public BouncePlatform(float x, float y) {
      super(x, y, 42.0F, 9.0F);
      this.launched = false;
      this.atlas = Animation.loadAnimation(2130837516);
      this.animation = this.atlas.createCursor();
      this.reset(x, y);
   }

   public final void launch() {
      this.launched = true;
      this.animation.setAction(2131296384);
      this.velocity.set(0.0F, 0.0F);
   }

   public final void reset(float x, float y) {
      this.animation.setAction(2131296383);
      this.travel = 0.0F;
      this.launched = false;
      this.position.set(x, y);
      this.velocity.set(0.0F, 0.0F);
      this.bounds.x = this.position.x - 42.0F;
      this.bounds.y = this.position.y - 9.0F;
   }

   /**
    * Only mode 1 assigns a velocity, and its range depends on position.x, so this call belongs
    * after reset has placed the platform.
    */
   public final void setMode(int mode) {
      this.mode = mode;
      if(mode == 1) {
         if(MathUtils.randomBoolean()) {
            this.velocity.x = MovingPlatform.speed;
         } else {
            this.velocity.x = -MovingPlatform.speed;
         }

         if(MathUtils.randomFloat() < 0.2F) {
            // One time in five, the range is 200 plus a random share of the wider side minus 42.
            // At x = 100 the wider side is 380, giving a range from 200 up to 538.
            this.range = 200.0F + MathUtils.randomFloat() * ((this.position.x < 480.0F - this.position.x?480.0F - this.position.x:this.position.x) - 42.0F);
         } else {
            // 960 is twice the 480 field width, more than travel can reach between the walls, so
            // only the walls turn the platform.
            this.range = 960.0F;
         }
      }

   }

   @Override
   public final void update(long deltaTime) {
      float dt;
      if(this.launched) {
         this.velocity.translate(LevelManager.gravity.x * LevelManager.deltaTime, LevelManager.gravity.y * LevelManager.deltaTime);
         dt = this.velocity.x * LevelManager.deltaTime;
         float dy = this.velocity.y * LevelManager.deltaTime;
         this.position.translate(dt, dy);
         this.bounds.x = this.position.x - 42.0F;
         this.bounds.y = this.position.y - 9.0F;
      } else {
         // Before launch, velocity is applied once per call and is not scaled by time.
         this.position.translate(this.velocity.x, this.velocity.y);
         this.bounds.x = this.position.x - 42.0F;
         this.bounds.y = this.position.y - 9.0F;
         if(this.mode == 1) {
            // travel is the signed sum of sideways moves since reset cleared it, so it measures
            // net drift from the start point.
            this.travel += this.velocity.x;
            if(this.position.x < 42.0F || this.position.x + 42.0F > 480.0F || Math.abs(this.travel) > this.range) {
               this.velocity.x *= -1.0F;
            }
         }
      }

   }

   @Override
   public final void draw(SpriteBatch g) {
      this.atlas.draw(g, this.position.x, this.position.y, this.animation.getFrame());
   }
}
