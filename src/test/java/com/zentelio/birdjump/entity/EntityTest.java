/*
 * Steps a Player and several platforms and enemies by hand, and checks state numbers, velocities
 * and positions after known elapsed times. Setup builds an EngineTest activity, resets a new
 * Player and records every state its listener reports into changes, in order. steps calls step
 * count times with one dt, so elapsed time is count times dt.
 */
package com.zentelio.birdjump.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvovel.mobile.EngineTest;
import com.zentelio.birdjump.scene.LevelManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {
    private final List<Integer> changes = new ArrayList<Integer>();
    private Player player;

    @Before
    public void start() {
        Robolectric.buildActivity(EngineTest.EngineActivity.class).setup();
        player = new Player();
        player.reset();
        player.listener = new StateListener() {
            public void onStateChanged(int state) {
                changes.add(state);
            }
        };
    }

    private void steps(int count, float dt) {
        for (int i = 0; i < count; i++) player.step(dt);
    }

    @Test
    public void playerJumpsDivesAndLands() {
        player.jumpUp();
        assertEquals(2, player.state);
        assertEquals(-90f, player.velocity.y, 0);
        // Four steps make 64 ms, which is past the 50.
        steps(4, 16); // back to normal flight after 50
        assertEquals(1, player.state);
        float y = player.position.y;
        player.step(16);
        assertTrue(player.position.y < y);

        player.jumpMid();
        assertEquals(-112.5f, player.velocity.y, 0);
        player.dive();
        assertEquals(5, player.state);
        assertEquals(-162f, player.velocity.y, 0);
        assertTrue(player.isStanding());
        // the dive lasts while the bird climbs, and ends once it falls
        steps(150, 16);
        assertEquals(1, player.state);

        player.land();
        assertEquals(3, player.state);
        assertFalse(player.isStanding());
        assertEquals(0f, player.velocity.y, 0);
    }

    /**
     * Times traced: the balloon (state 4) still holds at 5.0 s and is over by 5.2 s, and its
     * upward speed is never faster than 100. The phase is still busy at 6.0 s and idle at 7.4 s.
     * The worm is in state 11 at 4.25 s and back to 1 by 6.25 s. changes lists only 4 and 11, so
     * the returns to state 1 are not reported.
     */
    @Test
    public void balloonShieldAndWormLastTheirTime() {
        player.rise();
        steps(50, 100);
        assertEquals(4, player.state);
        assertTrue(player.velocity.y >= -100f);
        steps(2, 100);
        assertEquals(1, player.state);
        assertEquals(Arrays.asList(4), changes);

        player.beginPhase();
        steps(60, 100);
        assertFalse(player.isPhaseIdle());
        steps(14, 100);
        assertTrue(player.isPhaseIdle());

        player.bounceBack(); // the worm: grows for 4.5 s, then shrinks back
        steps(85, 50);
        assertEquals(11, player.state);
        assertEquals(-80f, player.velocity.y, 0);
        steps(40, 50);
        assertEquals(1, player.state);
        assertEquals(Arrays.asList(4, 11), changes);
    }

    /**
     * MovingPlatform.speed is static, so the value set here also bounds the Bat check below.
     * LevelManager.deltaTime, also static, is set before the BouncePlatform is updated.
     */
    @Test
    public void platformsAndEnemiesMoveAsTheirKindsDo() {
        MovingPlatform.speed = 2;
        MovingPlatform moving = new MovingPlatform(60, 300);
        moving.setMode(1);
        // In mode 1 the platform moves, yet keeps x within 40 to 440 on every one of the 400
        // updates.
        for (int i = 0; i < 400; i++) {
            moving.update(16);
            assertTrue(moving.position.x >= 40 && moving.position.x <= 440);
        }
        MovingPlatform still = new MovingPlatform(60, 300);
        still.setMode(0);
        still.update(16);
        assertEquals(60f, still.position.x, 0);

        BrokenPlatform broken = new BrokenPlatform(200, 300);
        broken.setMode(1);
        broken.stopped = true;
        broken.update(16);
        assertEquals(200f, broken.position.x, 0);

        LevelManager.deltaTime = 0.16f;
        BouncePlatform fake = new BouncePlatform(200, 300);
        fake.setMode(0);
        fake.update(16);
        assertEquals(300f, fake.position.y, 0);
        fake.launch();
        for (int i = 0; i < 10; i++) fake.update(16);
        assertTrue(fake.position.y > 300);

        Bat bat = new Bat(460, 200);
        for (int i = 0; i < 100; i++) bat.update(16);
        // The Bat's right edge, x plus 25, may pass 480 by at most one step of speed.
        assertTrue(bat.position.x + 25 <= 480 + MovingPlatform.speed);
        assertEquals(200f, bat.position.y, 0);
        bat.launch();
        bat.update(16);
        assertTrue(bat.position.y > 200);

        Flyer fly = new Flyer(240, 200);
        fly.launch();
        fly.update(16);
        // Both boxes follow the moved position: bounds.y is 15 less than position.y, and hitbox.y
        // is 30 less than bounds.y.
        assertEquals(fly.position.y - 15, fly.bounds.y, 0);
        assertEquals(fly.bounds.y - 30, fly.hitbox.y, 0);

        Ghost ghost = new Ghost(240, 200);
        ghost.startVanish();
        ghost.update(16);
        float firstStep = ghost.position.y - 200;
        for (int i = 0; i < 10; i++) ghost.update(16);
        // Reset must undo the ten updates of vanishing, so the first step after a new startVanish
        // matches the first step before it, within 1e-4.
        ghost.reset(240, 200); // back from the pool
        ghost.startVanish();
        ghost.update(16);
        assertEquals(firstStep, ghost.position.y - 200, 1e-4f);

        Cloud rope = new Cloud(240, 300);
        // For x 240, leftBounds.x sits 56 less and rightBounds.x 40 more.
        assertEquals(184f, rope.leftBounds.x, 0);
        assertEquals(280f, rope.rightBounds.x, 0);
        rope.vanish();
        assertTrue(rope.vanished);
        rope.reset(100, 100);
        assertFalse(rope.vanished);
    }
}
