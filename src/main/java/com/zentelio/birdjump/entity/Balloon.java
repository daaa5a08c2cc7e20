/*
 * Runs a balloon whose public state field selects idle, inflating or falling behaviour. reset
 * returns it to idle, and inflate starts the ball growing. update advances only the active state
 * and ignores its own argument in favour of LevelManager.deltaTime, while draw always shows the
 * basket and adds the ball only while inflating.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.TextureAtlas;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.zentelio.birdjump.physics.MovingSprite;
import com.zentelio.birdjump.scene.LevelManager;

/**
 * State 0 is idle. State 1 grows and pulses the ball. State 2 moves the balloon under
 * LevelManager.gravity.
 */
public final class Balloon extends MovingSprite {
   private float bobTime;
   private float bobOffset;
   private TextureAtlas sheet;
   private int basketId;
   private int ballId;
   private float bobSpeed;
   public int state;
   public boolean released;
   public Balloon next;

   public Balloon(float x, float y) {
      super(x, y, 26.0F, 16.0F);
      this.released = false;
      this.bobTime = 0.0F;
      this.bobOffset = 0.0F;
      this.bobSpeed = 0.1F;
      this.next = null;
      this.sheet = TextureAtlas.load();
      // The two sprite indices are looked up once here, so draw passes only integer ids.
      this.basketId = this.sheet.getIndex("balloon_basket");
      this.ballId = this.sheet.getIndex("balloon_ball");
      this.reset(x, y);
   }

   public final void inflate() {
      // Growth restarts from scale zero. bobOffset stays equal to 50 times bobTime, because both
      // start at zero and always change in that ratio.
      this.bobOffset = this.bobTime = 0.0F;
      this.bobSpeed = 0.1F;
      this.state = 1;
   }

   public final void reset(float x, float y) {
      this.position.set(x, y);
      this.velocity.set(0.0F, 0.0F);
      this.state = 0;
      this.bounds.x = x - 26.0F;
      this.bounds.y = y - 16.0F;
      this.released = false;
   }

   @Override
   public final void update(long deltaTime) {
      // No method in this class sets state 2; it is reached only by assigning the public field.
      if(this.state == 2) {
         this.velocity.translate(LevelManager.gravity.x * LevelManager.deltaTime, LevelManager.gravity.y * LevelManager.deltaTime);
         float dt = this.velocity.x * LevelManager.deltaTime;
         float dy = this.velocity.y * LevelManager.deltaTime;
         this.position.translate(dt, dy);
         this.bounds.x = this.position.x - 26.0F;
         this.bounds.y = this.position.y - 16.0F;
      } else if(this.state == 1) {
         // grow the ball, then let it pulse between 0.94 and 1.0
         this.bobTime += this.bobSpeed;
         this.bobOffset += 50.0F * this.bobSpeed;
         // Trace: at 0.1 per call, bobTime passes 1.0 after about ten calls, with the ball lifted
         // about 50. It then swings between 0.94 and 1.0 at 0.005 per call, which moves the ball
         // 0.25 each call.
         if(this.bobSpeed > 0.0F && this.bobTime > 1.0F) {
            this.bobSpeed = -0.005F;
         } else if(this.bobSpeed < 0.0F && this.bobTime < 0.94F) {
            this.bobSpeed = 0.005F;
         }
      }

   }

   @Override
   public final void draw(SpriteBatch g) {
      if(this.state == 1) {
         // The ball is scaled by bobTime on both axes and lifted by bobOffset, so it rises as it
         // grows.
         this.sheet.draw(g, this.position.x, this.position.y - this.bobOffset, this.ballId, this.bobTime, this.bobTime);
      }

      this.sheet.draw(g, this.position.x, this.position.y, this.basketId);
   }
}
