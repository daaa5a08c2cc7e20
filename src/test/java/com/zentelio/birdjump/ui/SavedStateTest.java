/*
 * Checks what GameSettings, SoundManager, ObjectPools and AchievementManager keep between calls
 * and across a reload or a new instance. Setup builds an EngineTest activity and loads
 * GameSettings from it, so a later load with the same activity reads back what was saved.
 * GameSettings and the pools are static, so state set by one step carries into the next within a
 * test.
 */
package com.zentelio.birdjump.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvovel.mobile.EngineTest;
import com.zentelio.birdjump.entity.Balloon;
import com.zentelio.birdjump.entity.Bird;
import com.zentelio.birdjump.entity.Coin;
import com.zentelio.birdjump.scene.LevelManager;
import com.zentelio.birdjump.sound.SoundEffects;
import com.zentelio.birdjump.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(EngineTest.EngineActivity.class).setup().get();
        GameSettings.load(activity);
    }

    @Test
    public void settingsKeepTheTopScoresAndLevelProgress() {
        GameSettings.addScore(100);
        GameSettings.addScore(300);
        GameSettings.addScore(200);
        // Scores come back highest first: index 0 holds 300 and index 2 holds 100.
        assertEquals(300, GameSettings.clampScore(0));
        assertEquals(100, GameSettings.clampScore(2));
        // recordBestHeight returns 350, the new best.
        assertEquals(350, GameSettings.recordBestHeight(350));
        // Scores 1000 to 1019 fill all twenty places and push out 100, 200 and 300, so index 19
        // holds 1000.
        for (int i = 0; i < 20; i++) GameSettings.addScore(1000 + i);
        GameSettings.addScore(5); // the twenty-first is left out
        assertEquals(1000, GameSettings.clampScore(19));
        assertTrue(GameSettings.getScoreText(0).endsWith(" 1019"));

        assertTrue(GameSettings.isAdventureMode());
        assertTrue(GameSettings.isHigherMode());
        // The homing level keeps the highest value given, and the adventure level given as 25 is
        // held at 19. After these calls both mode checks turn false.
        GameSettings.setHomingLevel(3);
        GameSettings.setHomingLevel(1); // replaying an earlier level keeps the progress
        GameSettings.setAdventureLevel(25);
        assertEquals(3, GameSettings.getHomingLevel());
        assertEquals(19, GameSettings.getAdventureLevel());
        assertFalse(GameSettings.isAdventureMode());
        assertFalse(GameSettings.isHigherMode());
        GameSettings.setSceneSelect(2);
        assertTrue(GameSettings.isFirstGame());
        GameSettings.clearFirstGame();

        // A reload from the same activity must give back each value set before it.
        GameSettings.load(activity);
        assertEquals(3, GameSettings.getHomingLevel());
        assertEquals(2, GameSettings.getSceneSelect());
        assertFalse(GameSettings.isFirstGame());
        assertEquals(1019, GameSettings.clampScore(0));
        GameSettings.resetScores();
        // After resetScores and a reload, slot 0 holds 0 and its text begins with dashes.
        GameSettings.load(activity);
        assertEquals(0, GameSettings.clampScore(0));
        assertTrue(GameSettings.getScoreText(0).startsWith("---"));

        // The test expects mute to outlast destroy(): a new SoundManager instance leaves
        // SoundEffects.muted true.
        SoundManager.getInstance().setSoundMute(true);
        SoundManager.destroy(); // the game starts again
        SoundManager.getInstance();
        assertTrue(SoundEffects.muted);
    }

    /**
     * release followed by obtain hands back the same object, re-armed. The Coin's collected flag
     * is cleared and it moves to the new place, its bounds.x of 177 being 23 less than x 200.
     * released marks a Bird or Balloon while it is pooled and is cleared on reuse. clearPools
     * empties the pools, so the next Balloon is a new object.
     */
    @Test
    public void pooledObjectsComeBackReArmed() {
        Coin coin = ObjectPools.obtainCoin(100, 100);
        coin.collected = true;
        ObjectPools.release(coin);
        assertSame(coin, ObjectPools.obtainCoin(200, 300));
        assertFalse(coin.collected);
        assertEquals(177f, coin.bounds.x, 0);
        assertEquals(300f, coin.position.y, 0);

        Balloon balloon = ObjectPools.obtainBalloon(100, 100);
        Bird bird = ObjectPools.obtainBird(100, 100);
        ObjectPools.release(balloon);
        ObjectPools.release(bird);
        assertTrue(balloon.released);
        assertTrue(bird.released);
        assertSame(bird, ObjectPools.obtainBird(50, 50));
        assertFalse(bird.released);

        ObjectPools.clearPools();
        assertNotSame(balloon, ObjectPools.obtainBalloon(0, 0));
    }

    /**
     * Hit counts of kind 6 carry across saveProgress, release and a new instance: nine hits show
     * nothing, and the tenth shows the achievement, which hides once 3000 ms more pass. Once
     * unlocked it is not shown again, while a height of 1000 shows another.
     */
    @Test
    public void achievementsCountHitsOverGamesAndAreSaved() {
        LevelManager model = new LevelManager();
        model.reset();
        AchievementManager.release();
        AchievementManager achievements = AchievementManager.getInstance();
        for (int i = 0; i < 9; i++) achievements.onHitCount(6);
        achievements.update(model, 16);
        assertFalse(achievements.isShowing());
        achievements.saveProgress();
        AchievementManager.release();

        achievements = AchievementManager.getInstance();
        achievements.onHitCount(6); // the tenth mushroom, with nine read back
        achievements.update(model, 16);
        assertTrue(achievements.isShowing());
        achievements.update(model, 3000);
        assertFalse(achievements.isShowing());
        achievements.saveProgress();
        AchievementManager.release();

        achievements = AchievementManager.getInstance();
        for (int i = 0; i < 20; i++) achievements.onHitCount(6);
        achievements.update(model, 16);
        assertFalse(achievements.isShowing()); // unlocked already
        model.height = 1000;
        achievements.update(model, 16);
        assertTrue(achievements.isShowing());
    }
}
