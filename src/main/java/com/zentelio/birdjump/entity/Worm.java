/*
 * Runs a worm drawn from a single texture that can ride a MovingPlatform, following it until the
 * platform turns active. reset detaches it and clears finished.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Worm extends MovingSprite {
   public Worm next;
   private Texture image;
   public MovingPlatform target;
   public boolean finished;

   public Worm(float x, float y) {
      super(x, y, 15.0F, 20.0F);
      this.finished = false;
      this.image = AnimationCache.getInstance().getTextureByName("worm.png");
      this.reset(x, y);
   }

   public final void reset(float x, float y) {
      this.position.set(x, y);
      this.bounds.x = this.position.x - 15.0F;
      this.bounds.y = this.position.y - 20.0F;
      this.target = null;
      this.finished = false;
   }

   @Override
   public final void update(long deltaTime) {
      // ride on the platform until it becomes active
      if(this.target != null) {
         // The worm sits at the platform's x and 30 less in y, and its bounds keep the 15 and 20
         // offset that draw also uses.
         this.position.set(this.target.position.x, this.target.position.y - 30.0F);
         this.bounds.x = this.position.x - 15.0F;
         this.bounds.y = this.position.y - 20.0F;
         if(this.target.active) {
            this.target = null;
         }
      }

   }

   @Override
   public final void draw(SpriteBatch g) {
      // The worm is drawn from the bounds corner, which is position minus 15 and 20.
      g.draw(this.image, this.position.x - 15.0F, this.position.y - 20.0F);
   }
}
