/*
 * Runs a platform that slides sideways until launched. After launch it keeps its last velocity
 * scaled by LevelManager.deltaTime, with no gravity, and raises expired once more than 500 of
 * update time has passed. setMode picks the slide direction and turn-around range, reset returns
 * it to the unlaunched state, and every update advances the animation.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.physics.MovingSprite;
import com.zentelio.birdjump.scene.LevelManager;

public final class SlidingPlatform extends MovingSprite {
   private Animation atlas;
   private FrameCursor animation;
   private long elapsed;
   public boolean launched;
   public boolean expired;
   public SlidingPlatform next;
   private int mode;
   private float travel;
   private float range;

   public SlidingPlatform(float x, float y) {
      super(x, y, 42.0F, 9.0F);
      this.launched = false;
      this.expired = false;
      this.atlas = Animation.loadAnimation(2130837515);
      this.animation = this.atlas.createCursor();
      this.reset(x, y);
   }

   public final void launch() {
      // launch keeps the current velocity, so a sliding platform carries its sideways speed into
      // the launched motion; elapsed restarts from zero.
      this.animation.setAction(2131296380);
      this.elapsed = 0L;
      this.launched = true;
      this.expired = false;
   }

   public final void reset(float x, float y) {
      this.animation.setAction(2131296379);
      this.travel = 0.0F;
      this.launched = false;
      this.position.set(x, y);
      this.velocity.set(0.0F, 0.0F);
      this.bounds.x = this.position.x - 42.0F;
      this.bounds.y = this.position.y - 9.0F;
      this.expired = false;
   }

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
            // Otherwise 960 exceeds any reachable travel, leaving only the walls to turn the
            // platform.
            this.range = 200.0F + MathUtils.randomFloat() * ((this.position.x < 480.0F - this.position.x?480.0F - this.position.x:this.position.x) - 42.0F);
         } else {
            this.range = 960.0F;
         }
      }

   }

   @Override
   public final void update(long deltaTime) {
      float dt;
      if(this.launched) {
         dt = this.velocity.x * LevelManager.deltaTime;
         float dy = this.velocity.y * LevelManager.deltaTime;
         this.position.translate(dt, dy);
         this.bounds.x = this.position.x - 42.0F;
         this.bounds.y = this.position.y - 9.0F;
         this.elapsed += deltaTime;
         // expired stays true until launch or reset clears it, and the platform keeps moving after
         // it is set.
         if(this.elapsed > 500L) {
            this.expired = true;
         }
      } else {
         // Unlaunched motion is a fixed velocity per call, and travel is its signed sum since
         // reset, compared against range.
         this.position.translate(this.velocity.x, this.velocity.y);
         this.bounds.x = this.position.x - 42.0F;
         this.bounds.y = this.position.y - 9.0F;
         if(this.mode == 1) {
            this.travel += this.velocity.x;
            if(this.position.x < 42.0F || this.position.x + 42.0F > 480.0F || Math.abs(this.travel) > this.range) {
               this.velocity.x *= -1.0F;
            }
         }
      }

      this.animation.update(deltaTime);
   }

   @Override
   public final void draw(SpriteBatch g) {
      this.atlas.draw(g, this.position.x, this.position.y, this.animation.getFrame());
   }
}
