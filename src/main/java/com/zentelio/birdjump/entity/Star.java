/*
 * Runs a star particle. spawn resets its position, velocity, texture and scale. update adds a
 * constant 10 per dt to velocity.y and then moves it, and draw grows it a little on every call.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Star extends MovingSprite {
   private float scale;
   private Texture image;
   public int type;
   public Star next = null;

   public Star() {
      super(0.0F, 0.0F, 6.0F, 6.0F);
   }

   public final void spawn() {
      float angle = MathUtils.randomFloat() * 180.0F;
      float px = MathUtils.randomFloat() * 240.0F;
      float py = 810.0F;
      if(angle > 90.0F) {
         // When angle is over 90, x is fixed at 240 instead of a random value from 0 to 240.
         px = 240.0F;
      }

      this.velocity.set(MathUtils.sinRadians(angle) * 10.0F, -110.0F + MathUtils.cosRadians(angle) * 10.0F);
      this.position.set(px, py);
      this.type = MathUtils.randomInclusive(4);
      if(this.type == 0) {
         this.image = AnimationCache.getInstance().getTextureByName("star_a.png");
      } else if(this.type == 1) {
         this.image = AnimationCache.getInstance().getTextureByName("star_b.png");
      } else if(this.type == 2) {
         this.image = AnimationCache.getInstance().getTextureByName("star_c.png");
      } else if(this.type == 3) {
         this.image = AnimationCache.getInstance().getTextureByName("star_d.png");
      } else {
         // Any type other than 0 to 3 selects star_e.
         this.image = AnimationCache.getInstance().getTextureByName("star_e.png");
      }

      this.scale = 1.0F;
   }

   @Override
   public final void update(long deltaTime) {
      // Example: a deltaTime of 16 gives dt 0.16, which adds 1.6 to velocity.y before the move.
      float dt = (float)deltaTime * 1.0F / 100.0F;
      this.velocity.translate(0.0F, 10.0F * dt);
      this.position.translate(this.velocity.x * dt, dt * this.velocity.y);
   }

   @Override
   public final void draw(SpriteBatch g) {
      // Growth is counted per draw call, not per unit of time, so the size goes from 20 to 28
      // after ten draws; spawn sets it back to 1.
      this.scale += 0.08F;
      g.draw(this.image, this.position.x, this.position.y, 20.0F * this.scale, 20.0F * this.scale);
   }
}
