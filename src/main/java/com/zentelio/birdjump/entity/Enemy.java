/*
 * Runs an enemy that can ride a MovingPlatform, copying the platform's position each update until
 * the platform turns active. kill marks it hit and switches its animation. reset detaches it and
 * restores the normal animation, so a caller attaches a platform by setting target after reset.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.physics.MovingSprite;

public final class Enemy extends MovingSprite {
   private Animation atlas;
   private FrameCursor animation;
   public Enemy next;
   public MovingPlatform target;
   public boolean hit;

   public Enemy(float x, float y) {
      super(x, y, 30.0F, 14.0F);
      this.hit = false;
      this.atlas = Animation.loadAnimation(2130837514);
      this.animation = this.atlas.createCursor();
      this.reset(x, y);
   }

   public final void kill() {
      this.hit = true;
      this.animation.setAction(2131296378);
   }

   public final void reset(float x, float y) {
      this.position.set(x, y);
      this.bounds.x = this.position.x - 30.0F;
      this.bounds.y = this.position.y - 14.0F;
      this.target = null;
      this.animation.setAction(2131296377);
      this.hit = false;
   }

   @Override
   public final void update(long deltaTime) {
      // ride on the platform until it becomes active
      if(this.target != null) {
         // The enemy sits 16 further in x and 28 less in y than the platform, and its bounds
         // follow that point.
         this.position.set(this.target.position.x + 16.0F, this.target.position.y - 28.0F);
         this.bounds.x = this.position.x - 30.0F;
         this.bounds.y = this.position.y - 14.0F;
         // Its position is still copied on the update where the platform turns active; after that
         // the enemy stays where it was left.
         if(this.target.active) {
            this.target = null;
         }
      }

      this.animation.update(deltaTime);
   }

   @Override
   public final void draw(SpriteBatch g) {
      this.atlas.draw(g, this.position.x, this.position.y, this.animation.getFrame());
   }
}
