/*
 * Runs LevelManager without a renderer: GameSettings are loaded from an EngineTest activity first,
 * then a new model is reset before each test. run advances both step and update by 16 ms at a time
 * and stops early once gameOver is set, so a test can ask for more steps than the game lasts.
 */
package com.zentelio.birdjump.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvovel.mobile.EngineTest;
import com.zentelio.birdjump.entity.MovingPlatform;
import com.zentelio.birdjump.ui.GameSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {
    private LevelManager model;

    @Before
    public void start() {
        GameSettings.load(Robolectric.buildActivity(EngineTest.EngineActivity.class).setup().get());
        model = new LevelManager();
        model.reset();
    }

    private void run(int steps) {
        for (int i = 0; i < steps && !model.gameOver; i++) {
            model.step(16);
            model.update(16);
        }
    }

    /**
     * setLevel(2, 0) must lay MovingPlatforms on y 620 at x 60, 180, 300 and 420, found by walking
     * movingPlatformList from head until next gives -1. The bird at x 240 sits in the gap between
     * 180 and 300, so it falls below cameraY + 400. The game then ends without levelEnded.
     */
    @Test
    public void aLevelStartsOnFourPlatformsAndEndsWhenTheBirdFallsOff() {
        model.setLevel(2, 0);
        List<Float> xs = new ArrayList<Float>();
        for (int i = model.movingPlatformList.head; i != -1; i = model.movingPlatformList.next(i)) {
            MovingPlatform dot = (MovingPlatform) model.movingPlatformList.get(i);
            if (dot.position.y == 620f) xs.add(dot.position.x);
        }
        assertTrue(xs.containsAll(Arrays.asList(60f, 180f, 300f, 420f)));
        assertEquals(240f, model.player.position.x, 0);
        assertEquals(400f, model.player.position.y, 0);
        assertEquals(1, model.player.state);
        assertEquals(0, model.height);

        // the bird starts between two platforms and falls through
        run(1000);
        assertTrue(model.gameOver);
        assertFalse(model.levelEnded);
        assertTrue(model.player.position.y > model.cameraY + 400);
    }

    @Test
    public void adventureLevelEndsWhenItsRequirementsAreMet() {
        model.setLevel(1, 3);
        // obstacleCounts[0] at 10000 alone does not end the level; it ends only once counts 1 and
        // 2 are set as well.
        model.obstacleCounts[0] = 10000;
        run(1);
        assertFalse(model.levelEnded);
        model.obstacleCounts[2] = 1; // monsters shot: 3 / 2
        model.obstacleCounts[1] = 1; // worms eaten: 3 / 3
        run(1);
        assertTrue(model.levelEnded);
    }
}
