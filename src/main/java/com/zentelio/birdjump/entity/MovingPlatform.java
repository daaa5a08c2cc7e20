/*
 * Runs a platform that stays still, patrols sideways or bobs vertically around the point given to
 * reset. reset records that anchor and zeroes velocity. setMode then chooses direction, speed and
 * animation, and update moves the platform by its velocity once per call, reversing at the walls
 * or at range limits. The public active flag is not read here; Enemy and Worm watch it to know
 * when to let go.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.physics.MovingSprite;

public final class MovingPlatform extends MovingSprite {
   private Animation atlas;
   public MovingPlatform next;
   public boolean active;
   private FrameCursor animation;
   /**
    * This speed is shared by every instance, and BouncePlatform and SlidingPlatform read it in
    * their own setMode, so changing it affects every later setMode call.
    */
   public static float speed = 1.0F;
   private float range;
   private float startX;
   private float startY;
   private int mode;

   public MovingPlatform(float x, float y) {
      super(x, y, 42.0F, 9.0F);
      this.active = false;
      this.atlas = Animation.loadAnimation(2130837516);
      this.animation = this.atlas.createCursor();
      this.animation.setAction(2131296381);
      this.reset(x, y);
   }

   public final void reset(float x, float y) {
      this.position.set(x, y);
      this.velocity.set(0.0F, 0.0F);
      this.bounds.x = this.position.x - 42.0F;
      this.bounds.y = this.position.y - 9.0F;
      // The anchor is kept for the range checks. mode survives reset, but velocity does not, so a
      // reused platform stays put until setMode runs again.
      this.startX = x;
      this.startY = y;
      this.active = false;
   }

   // mode 1 moves horizontally, mode 2 vertically, anything else stays still
   public final void setMode(int mode) {
      this.mode = mode;
      if(mode == 1) {
         if(MathUtils.randomBoolean()) {
            this.velocity.x = speed;
         } else {
            this.velocity.x = -speed;
         }

         if(MathUtils.randomFloat() < 0.2F) {
            this.range = 200.0F + MathUtils.randomFloat() * ((this.position.x < 480.0F - this.position.x?480.0F - this.position.x:this.position.x) - 42.0F);
         } else {
            this.range = 960.0F;
         }

         this.animation.setAction(2131296382);
      } else if(mode == 2) {
         if(MathUtils.randomBoolean()) {
            // Vertical speed is speed times a random factor from 1 to 1.3. With speed 1.0 that is
            // 1.0 to 1.3 per call.
            this.velocity.y = speed * (1.0F + MathUtils.randomFloat() * 0.3F);
         } else {
            this.velocity.y = -speed * (1.0F + MathUtils.randomFloat() * 0.3F);
         }

         this.animation.setAction(2131296382);
      } else {
         this.animation.setAction(2131296381);
      }

   }

   @Override
   public final void update(long deltaTime) {
      // Mode 0 skips even the bounds update, so bounds stay where reset put them.
      if(this.mode != 0) {
         this.position.add(this.velocity);
         this.bounds.x = this.position.x - 42.0F;
         this.bounds.y = this.position.y - 9.0F;
         if(this.mode == 1) {
            // && binds before ||, so the range test reverses the platform in either direction,
            // while the wall test needs leftward motion.
            if(this.velocity.x < 0.0F && this.position.x < 42.0F || this.position.x - this.startX < -this.range) {
               this.velocity.x *= -1.0F;
            }

            if(this.velocity.x > 0.0F && this.position.x + 42.0F > 480.0F || this.position.x - this.startX > this.range) {
               this.velocity.x *= -1.0F;
            }
         } else {
            // Every non-zero mode other than 1 oscillates within 60 of startY.
            if(this.velocity.y < 0.0F && this.position.y - this.startY < -60.0F) {
               this.velocity.y *= -1.0F;
            }

            if(this.velocity.y > 0.0F && this.position.y - this.startY > 60.0F) {
               this.velocity.y *= -1.0F;
            }
         }
      }

   }

   @Override
   public final void draw(SpriteBatch g) {
      this.atlas.draw(g, this.position.x, this.position.y, this.animation.getFrame());
   }
}
