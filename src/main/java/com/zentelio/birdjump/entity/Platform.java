/*
 * Runs a platform whose update advances its animation and recomputes bounds from position on every
 * call. reset places it, restores the first animation and clears active.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.physics.MovingSprite;
import com.zentelio.birdjump.scene.LevelManager;

/**
 * While active, velocity accelerates by LevelManager.gravity. While inactive, the
 * platform stays put.
 */
public final class Platform extends MovingSprite {
   private Animation atlas;
   private boolean active;
   private FrameCursor animation;
   public Platform next;

   public Platform(float x, float y) {
      super(x, y, 25.0F, 20.0F);
      this.atlas = Animation.loadAnimation(2130837512);
      this.animation = this.atlas.createCursor();
      this.active = false;
      this.reset(x, y);
   }

   public final void reset(float x, float y) {
      this.position.set(x, y);
      // The bounds origin is position minus 25 and 20, the same pair passed to the super
      // constructor, and update keeps that offset.
      this.bounds.x = this.position.x - 25.0F;
      this.bounds.y = this.position.y - 20.0F;
      this.animation.setAction(2131296374);
      this.active = false;
   }

   @Override
   public final void update(long deltaTime) {
      // The animation advances whether or not the platform is active.
      this.animation.update(deltaTime);
      float dt;
      if(this.active) {
         // deltaTime scales the acceleration and then the displacement again, so each step moves
         // by gravity times deltaTime squared plus velocity times deltaTime.
         this.velocity.translate(LevelManager.gravity.x * LevelManager.deltaTime, LevelManager.gravity.y * LevelManager.deltaTime);
         dt = this.velocity.x * LevelManager.deltaTime;
         float dy = this.velocity.y * LevelManager.deltaTime;
         this.position.translate(dt, dy);
         this.bounds.x = this.position.x - 25.0F;
         this.bounds.y = this.position.y - 20.0F;
      } else {
         // Bounds are recomputed even when the platform is idle, so any change to position since
         // the last call shows up in bounds.
         this.bounds.x = this.position.x - 25.0F;
         this.bounds.y = this.position.y - 20.0F;
      }

   }

   @Override
   public final void draw(SpriteBatch g) {
      this.atlas.draw(g, this.position.x, this.position.y, this.animation.getFrame());
   }
}
