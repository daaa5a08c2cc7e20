/*
 * Drives the player bird as a numbered state machine, with a separate halo timer. Methods such as
 * jumpUp, dive, rise, fallSpin, aimAt and bounceBack set state, velocity and animation. step then
 * advances the current state, moves position, wraps x across the 480-wide field and updates
 * bounds, while update only advances the animation. When a timed state ends, step moves on and
 * passes the listener, if one is set, the number of the state it left, and draw chooses plain or
 * scaled drawing by state.
 */
package com.zentelio.birdjump.entity;

import com.alvovel.mobile.graphics.Animation;
import com.alvovel.mobile.graphics.AnimationCache;
import com.alvovel.mobile.graphics.FrameCursor;
import com.alvovel.mobile.graphics.Texture;
import com.alvovel.mobile.graphics.batch.SpriteBatch;
import com.alvovel.mobile.util.MathUtils;
import com.zentelio.birdjump.physics.MovingSprite;
import com.zentelio.birdjump.scene.LevelManager;

public final class Player extends MovingSprite {
   /**
    * This is the draw scale for states 3, 10 and 11. It shrinks toward zero in state 10 and ranges
    * from 0.6 to 1.3 in state 11.
    */
   private float scale;
   private float scaleStep;
   private static int LAUNCH_OFFSET = 30;
   private static int FLY_OFFSET = 45;
   private static int HALF_WIDTH = 18;
   private static int HALF_HEIGHT = 10;
   /**
    * This is the summed step time since the last state entry; states 2, 4, 8 and 11 end or change
    * on it.
    */
   private float stateTime = 0.0F;
   /**
    * Optional listener; each notification passes the state being left.
    */
   public StateListener listener;
   private Animation atlas;
   /**
    * Selects the halo alpha in draw: 0 when true and 109 when false.
    */
   private boolean facingLeft;
   private Texture halo;
   private float phaseTime;
   private float wobbleTime;
   private int phase;
   public int state;
   /**
    * These hold the per-call displacement toward the aimAt target.
    */
   private float targetVx;
   private float targetVy;
   private FrameCursor animation;


   public Player() {
      // The bird starts at (240, 400). state stays 0 until reset sets it to 1, and state 0 takes
      // the default gravity path in step.
      super(240.0F, 400.0F, HALF_WIDTH, HALF_HEIGHT);
      this.phase = -1;
      this.wobbleTime = 0.0F;
      this.phaseTime = 0.0F;
      this.facingLeft = false;
      this.scale = 1.0F;
      this.scaleStep = 0.1F;
      this.atlas = Animation.loadAnimation(2130837510);
      this.animation = this.atlas.createCursor();
      this.animation.setAction(2131296368);
      this.stateTime = 0.0F;
      this.halo = AnimationCache.getInstance().getTextureByName("guanghuan.png");
   }

   public final void reset() {
      this.position.set(240.0F, 400.0F);
      // Bounds are set to the start point itself; step rewrites them on its first call, because
      // state 1 takes the gravity path.
      this.bounds.x = 240.0F;
      this.bounds.y = 400.0F;
      this.velocity.set(0.0F, 0.0F);
      this.state = 1;
      this.stateTime = 0.0F;
      this.facingLeft = false;
      this.phase = -1;
   }

   public final void step(float deltaTime) {
      // phase 0 lasts 6000 ms, then phase 1 blinks the halo for 1200 ms
      if(this.phase == 0) {
         this.phaseTime += deltaTime;
         if(this.phaseTime > 6000.0F) {
            this.phase = 1;
            this.phaseTime = 0.0F;
            this.wobbleTime = 0.0F;
         }
      } else if(this.phase == 1) {
         this.phaseTime += deltaTime;
         if(this.phaseTime >= 1200.0F) {
            this.phase = -1;
         }

         // facingLeft flips every 90, so the halo alternates alpha about 13 times over the 1200.
         this.wobbleTime += deltaTime;
         if(this.wobbleTime > 90.0F) {
            this.wobbleTime -= 90.0F;
            this.facingLeft = !this.facingLeft;
         }
      }

      this.stateTime += deltaTime;
      // State 2 holds still. The velocity set by jumpUp or jumpMid is applied only after 50 have
      // passed and state 1 takes over.
      if(this.state == 2) {
         if(this.stateTime > 50.0F) {
            this.animation.setAction(2131296366);
            this.state = 1;
            this.stateTime = 0.0F;
         }
      } else {
         // State 5 lasts while the action that dive sets is current. hop sets a different action,
         // so a hop falls to state 1 on the next step and then moves by gravity.
         if(this.state == 5 && this.animation.getAction() != 2131296369) {
            this.state = 1;
            this.stateTime = 0.0F;
         }

         // Example: a step of 16 gives dt 0.16, so a velocity of -90 moves the bird 14.4 in that
         // step.
         float dt = (float)deltaTime / 100.0F;
         float dx;
         // In states 4, 7, 8, 9 and 11, velocity changes by fixed amounts per call and is not
         // scaled by dt.
         if(this.state == 4) {
            if(this.stateTime > 4600.0F) {
               this.velocity.y += 2.0F;
            } else {
               this.velocity.y -= 1.0F;
            }

            // From rest, the -1 per call reaches the -100 cap after 100 calls.
            if(this.velocity.y < -100.0F) {
               this.velocity.y = -100.0F;
            }

            dx = this.velocity.x * dt;
            float dy = this.velocity.y * dt;
            this.position.translate(dx, dy);
            if(this.stateTime > 5000.0F) {
               this.state = 1;
               this.animation.setAction(2131296366);
               if(this.listener != null) {
                  this.listener.onStateChanged(4);
               }
            }

            if(this.position.x < 0.0F) {
               this.position.x = 480.0F;
            } else if(this.position.x > 480.0F) {
               this.position.x = 0.0F;
            }

            this.bounds.x = this.position.x - (float)HALF_WIDTH;
            this.bounds.y = this.position.y + (float)HALF_HEIGHT * 2.0F;
         } else if(this.state == 7) {
            this.velocity.y -= 2.0F;
            // From 0 at -2 per call, velocity passes -150 on about the 76th call; it is then
            // clamped to exactly -150 and handed to state 8.
            if(this.velocity.y < -150.0F) {
               this.velocity.y = -150.0F;
               this.state = 8;
               this.stateTime = 0.0F;
               if(this.listener != null) {
                  this.listener.onStateChanged(7);
               }
            }

            dx = this.velocity.x * dt;
            float dy = this.velocity.y * dt;
            this.position.translate(dx, dy);
            if(this.position.x < 0.0F) {
               this.position.x = 480.0F;
            } else if(this.position.x > 480.0F) {
               this.position.x = 0.0F;
            }

            this.bounds.x = this.position.x - (float)HALF_WIDTH;
            this.bounds.y = this.position.y + (float)HALF_HEIGHT * 2.0F;
         } else if(this.state == 8) {
            this.velocity.y -= 3.0F;
            if(this.velocity.y < -200.0F) {
               this.velocity.y = -200.0F;
            }

            dx = this.velocity.x * dt;
            float dy = this.velocity.y * dt;
            // random shake while flying
            float rx = (MathUtils.randomFloat() - 0.5F) * 20.0F;
            float ry = (MathUtils.randomFloat() - 0.5F) * 30.0F;
            // The shake is up to ±10 in x and ±15 in y. It is not scaled by dt and never enters
            // velocity.
            this.position.translate(rx + dx, ry + dy);
            // State 8 ends 5000 after it began, because stateTime was zeroed on entry.
            if(this.stateTime > 5000.0F) {
               this.state = 9;
               this.stateTime = 0.0F;
               if(this.listener != null) {
                  this.listener.onStateChanged(8);
               }
            }

            if(this.position.x < 0.0F) {
               this.position.x = 480.0F;
            } else if(this.position.x > 480.0F) {
               this.position.x = 0.0F;
            }

            this.bounds.x = this.position.x - (float)HALF_WIDTH;
            this.bounds.y = this.position.y + (float)HALF_HEIGHT * 2.0F;
         } else if(this.state == 9) {
            this.velocity.y += 4.0F;
            dx = this.velocity.x * dt;
            float dy = this.velocity.y * dt;
            this.position.translate(dx, dy);
            // Starting from -200 at +4 per call, velocity.y passes -30 after 43 calls.
            if(this.velocity.y > -30.0F) {
               this.state = 1;
               if(this.listener != null) {
                  this.listener.onStateChanged(9);
               }
            }

            if(this.position.x < 0.0F) {
               this.position.x = 480.0F;
            } else if(this.position.x > 480.0F) {
               this.position.x = 0.0F;
            }

            this.bounds.x = this.position.x - (float)HALF_WIDTH;
            this.bounds.y = this.position.y + (float)HALF_HEIGHT * 2.0F;
         } else if(this.state == 10) {
            this.scale -= this.scaleStep;
            // aimAt made each move a tenth of the distance, and scale drops 0.1 per call, so the
            // bird covers about the whole distance as it shrinks to nothing.
            this.position.translate(this.targetVx, this.targetVy);
            if(this.scale <= 0.0F) {
               this.state = 3;
               if(this.listener != null) {
                  this.listener.onStateChanged(10);
               }
            }
         } else if(this.state == 11) {
            // For the first 4500 the bird rises and grows to at most 1.3. After that it slows and
            // shrinks by 0.03 per call, so from 1.3 it reaches the 0.6 floor in about 24 calls and
            // returns to state 1.
            if(this.stateTime > 4500.0F) {
               this.velocity.y += 0.5F;
               this.scale -= 0.03F;
               if(this.scale < 0.6F) {
                  this.scale = 0.6F;
                  this.state = 1;
                  this.animation.setAction(2131296366);
                  if(this.listener != null) {
                     this.listener.onStateChanged(11);
                  }
               }
            } else {
               this.velocity.y -= 1.0F;
               this.scale += 0.05F;
               if(this.scale > 1.3F) {
                  this.scale = 1.3F;
               }
            }

            if(this.velocity.y < -80.0F) {
               this.velocity.y = -80.0F;
            }

            dx = this.velocity.x * dt;
            float dy = this.velocity.y * dt;
            this.position.translate(dx, dy);
            if(this.position.x < 0.0F) {
               this.position.x = 480.0F;
            } else if(this.position.x > 480.0F) {
               this.position.x = 0.0F;
            }

            this.bounds.x = this.position.x - (float)HALF_WIDTH;
            this.bounds.y = this.position.y + (float)HALF_HEIGHT * 2.0F;
         } else {
            // Other states accelerate by gravity times dt. Downward velocity is capped at 100.
            this.velocity.translate(LevelManager.gravity.x * dt, LevelManager.gravity.y * dt);
            if(this.velocity.y > 100.0F) {
               this.velocity.y = 100.0F;
            }

            dx = this.velocity.x * dt;
            float dy = this.velocity.y * dt;
            this.position.translate(dx, dy);
            if(this.position.x < 0.0F) {
               this.position.x = 480.0F;
            } else if(this.position.x > 480.0F) {
               this.position.x = 0.0F;
            }

            // The action is compared first, so setAction runs only on the switch to the falling
            // action; state 3 keeps its own animation.
            if(this.velocity.y > 0.0F && this.state != 3 && this.animation.getAction() != 2131296368) {
               this.animation.setAction(2131296368);
            }

            this.bounds.x = this.position.x - (float)HALF_WIDTH;
            this.bounds.y = this.position.y + (float)HALF_HEIGHT * 2.0F;
         }

      }
   }

   public final void aimAt(float targetX, float targetY) {
      this.state = 10;
      this.scale = 1.0F;
      // Example: moving from x 240 toward a target at 340 gives 10 in x per step for as long as
      // state 10 lasts.
      this.targetVx = (targetX - this.position.x) / 10.0F;
      this.targetVy = (targetY - this.position.y) / 10.0F;
   }

   @Override
   public final void update(long deltaTime) {
      this.animation.update(deltaTime);
   }

   @Override
   public final void draw(SpriteBatch g) {
      // States 3, 10 and 11 draw through drawScaled at the current scale; all other states draw at
      // natural size.
      if(this.state != 10 && this.state != 3 && this.state != 11) {
         this.atlas.draw(g, this.position.x, this.position.y, this.animation.getFrame());
      } else {
         this.atlas.drawScaled(g, this.position.x, this.position.y, this.animation.getFrame(), this.scale, this.scale);
      }

      if(this.phase == 0 || this.phase == 1) {
         if(this.facingLeft) {
            // The halo is offset by 52 on both axes from position.
            g.drawWithAlpha(this.halo, this.position.x - 52.0F, this.position.y - 52.0F, 0);
         } else {
            g.drawWithAlpha(this.halo, this.position.x - 52.0F, this.position.y - 52.0F, 109);
         }

      }
   }

   public final boolean isStanding() {
      return this.state == 2 || this.state == 1 || this.state == 5;
   }

   public final boolean isPhaseIdle() {
      return this.phase == -1;
   }

   public final void jumpUp() {
      // jumpMid gives 1.25 times this upward speed, and dive and hop give 1.8 times.
      this.velocity.y = -90.0F;
      this.animation.setAction(2131296365);
      this.state = 2;
      this.stateTime = 0.0F;
   }

   public final void dive() {
      this.velocity.y = -162.0F;
      this.animation.setAction(2131296369);
      this.state = 5;
      this.stateTime = 0.0F;
   }

   public final void bounceBack() {
      // This ends any halo phase and starts state 11 from scale 0.6 with no vertical speed.
      this.velocity.y = 0.0F;
      this.stateTime = 0.0F;
      this.state = 11;
      this.scale = 0.6F;
      this.animation.setAction(2131296372);
      this.facingLeft = false;
      this.phase = -1;
   }

   public final void beginPhase() {
      // This only arms the halo timer; the movement state is left as it is.
      this.phase = 0;
      this.facingLeft = true;
      this.phaseTime = 0.0F;
      this.wobbleTime = 0.0F;
      this.scale = 1.0F;
   }

   public final void hop() {
      this.velocity.y = -162.0F;
      this.animation.setAction(2131296366);
      this.state = 5;
      this.stateTime = 0.0F;
   }

   public final void jumpMid() {
      this.velocity.y = -112.5F;
      this.animation.setAction(2131296365);
      this.state = 2;
      this.stateTime = 0.0F;
   }

   public final void fallSpin() {
      // fallSpin and rise both clear the halo. rise runs a timed climb in state 4, while this
      // starts an accelerating climb chained through states 7, 8 and 9.
      this.state = 7;
      this.animation.setAction(2131296371);
      this.velocity.y = 0.0F;
      this.stateTime = 0.0F;
      this.phase = -1;
   }

   public final void rise() {
      this.state = 4;
      this.animation.setAction(2131296371);
      this.velocity.y = 0.0F;
      this.stateTime = 0.0F;
      this.phase = -1;
   }

   public final void land() {
      this.animation.setAction(2131296370);
      // State 3 draws scaled at 1.0 and stops all motion. step applies gravity again from the
      // next call.
      this.state = 3;
      this.stateTime = 0.0F;
      this.scale = 1.0F;
      this.velocity.set(0.0F, 0.0F);
   }
}
