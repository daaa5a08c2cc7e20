/*
 * Plays the whole game through GameHost as a player would: each test seeds the shared preferences,
 * starts to the menu, and then gives touches at points of the 480x800 surface, tilts and back
 * presses. It asserts on the scene class, the game scene's private state read by reflection, the
 * overlay views and what was saved. The game's state values seen here are 0 for touch to start, 1
 * for playing, 2 for paused and 4 for a finished game. After each test the host is finished so its
 * frame thread does not run into the next.
 */
package com.zentelio.birdjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentelio.birdjump.entity.MovingPlatform;
import com.zentelio.birdjump.entity.Player;
import com.zentelio.birdjump.scene.AchievementScreen;
import com.zentelio.birdjump.scene.GameScene;
import com.zentelio.birdjump.scene.HelpScreenA;
import com.zentelio.birdjump.scene.HelpScreenB;
import com.zentelio.birdjump.scene.HelpScreenC;
import com.zentelio.birdjump.scene.LevelManager;
import com.zentelio.birdjump.scene.MenuScene;
import com.zentelio.birdjump.scene.ModeSelectScene;
import com.zentelio.birdjump.scene.ModeSelectScreen;
import com.zentelio.birdjump.scene.RankScene;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvovel.mobile.font.TextLayout;
import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.zentelio.birdjump.entity.Cloud;
import com.zentelio.birdjump.physics.Button;
import com.zentelio.birdjump.physics.ScoreLabel;
import com.zentelio.birdjump.physics.ScrollTrack;
import com.zentelio.birdjump.ui.AchievementManager;
import com.zentelio.birdjump.ui.GameCenterOverlay;
import com.zentelio.birdjump.ui.ObjectPools;
import com.zentelio.birdjump.ui.TextLabel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the game, played from the start as a player does. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private GameHost host;

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Starts the game to its menu, after a first game was played when played is true. */
    private void start(boolean played) {
        // With firstGame false the help pages are skipped; commit writes it before the game reads
        // it.
        if (played) prefs("gameSettings").edit().putBoolean("firstGame", false).commit();
        host = new GameHost();
        host.waitForMenu();
    }

    @After
    public void finish() {
        // host is null if the test failed before start.
        if (host != null) host.finish();
    }

    private void touch(float x, float y) {
        host.touch(x, y);
        // 800 ms lets the screen change that the touch starts finish.
        host.play(800);
    }

    private GameScene game() {
        return (GameScene) host.scene();
    }

    private LevelManager model() {
        // The game's model is read from GameScene's private field model.
        return (LevelManager) GameHost.field(game(), GameScene.class, "model");
    }

    private int state() {
        return (Integer) GameHost.field(game(), GameScene.class, "state");
    }

    /** From the menu through mode select, panel by panel, to the game's "touch to start". */
    private void enterGame(int panel) {
        // The menu's play button opens mode select.
        touch(330, 520);
        assertTrue(host.scene() instanceof ModeSelectScreen);
        // Each touch at (427, 352) moves one panel on: 0 is the homing nest, 1 the adventure
        // mission, 2 the infinite game, as the tests below use them.
        for (int i = 0; i < panel; i++) touch(427, 352);
        touch(240, 560);
        assertTrue(host.scene() instanceof GameScene);
    }

    private void enterGame() {
        enterGame(0);
    }

    /** Touch to start, and the help away on the first game: the bird falls from between two platforms. */
    private void play() {
        host.touch(240, 400);
        // On a game with help, the first touch brings the help up and the second takes it away;
        // without help the first touch already plays.
        if (((Button) GameHost.field(game(), GameScene.class, "helpButton")).isEnabled()) {
            host.touch(240, 400);
        }
    }

    private View overlayView(String name) {
        return (View) GameHost.field(GameCenterOverlay.getInstance(), GameCenterOverlay.class, name);
    }

    private String text(Object label, Class<?> type) {
        // A label's text is a TextLayout, whose own text field holds the string.
        return (String) GameHost.field(GameHost.field(label, type, "text"), TextLayout.class, "text");
    }

    @Test
    public void menuButtonsLeadToEachScreenAndBack() {
        start(false);
        // Each button is paired with the screen at the same index.
        float[][] buttons = {{330, 520}, {60, 460}, {60, 610}, {60, 535}};
        Class<?>[] screens = {ModeSelectScreen.class, ModeSelectScene.class, AchievementScreen.class, RankScene.class};
        for (int i = 0; i < buttons.length; i++) {
            touch(buttons[i][0], buttons[i][1]);
            assertTrue(screens[i].isInstance(host.scene()));
            touch(40, 40); // the home or close button
            assertTrue(host.scene() instanceof MenuScene);
        }
    }

    @Test
    public void firstGameShowsTheThreeHelpPagesThenPlays() {
        start(false);
        touch(330, 520);
        touch(240, 560);
        assertTrue(host.scene() instanceof HelpScreenA);
        touch(240, 400);
        assertTrue(host.scene() instanceof HelpScreenB);
        touch(240, 400);
        assertTrue(host.scene() instanceof HelpScreenC);
        touch(240, 400);
        assertTrue(host.scene() instanceof GameScene);
        // The default true means an absent key fails the check.
        assertFalse(prefs("gameSettings").getBoolean("firstGame", true));
    }

    @Test
    public void touchToStartThenTiltSteersTheBirdOntoPlatformsAndItClimbs() {
        start(true);
        enterGame();
        assertEquals(0, state());
        touch(240, 400); // touch to start
        assertEquals(1, state());
        assertTrue(((Button) GameHost.field(game(), GameScene.class, "helpButton")).isEnabled());
        Object hud = GameHost.field(game(), GameScene.class, "scoreCounter");
        // The label writes digits at the end of its buffer and length is where the first digit
        // begins, so the shown text is the buffer from there on.
        char[] shown = (char[]) GameHost.field(hud, ScoreLabel.class, "buffer");
        int first = (Integer) GameHost.field(hud, ScoreLabel.class, "length");
        assertEquals("0", new String(shown, first, shown.length - first)); // under the help
        Player bird = model().player;
        host.tilt(3);
        host.touch(240, 400); // away with the help; the bird falls from between two platforms
        host.play(100);
        // After 100 ms of a tilt of 3 the bird must be right of x = 250.
        assertTrue(bird.position.x > 250);
        assertEquals(9, GameHost.field(hud, ScoreLabel.class, "length")); // it shows 0
        host.tilt(0);
        host.play(2000);
        assertFalse(model().gameOver); // it landed on a platform and jumps on
        // the bird is put over a platform higher up, and jumps from it
        host.atFrame(() -> {
            LevelManager m = model();
            // The platforms form a linked list by index, from head until next gives -1.
            for (int i = m.movingPlatformList.head; i != -1; i = m.movingPlatformList.next(i)) {
                MovingPlatform dot = (MovingPlatform) m.movingPlatformList.get(i);
                if (dot.position.y < 400 && dot.position.y > 0) {
                    // The bird goes 40 less in y than the first platform found between y 0 and
                    // 400, with a velocity of 20 in y.
                    m.player.position.set(dot.position.x, dot.position.y - 40);
                    m.player.velocity.set(0, 20);
                    return;
                }
            }
        });
        host.play(1500);
        assertTrue(model().height > 0);
    }

    @Test
    public void infiniteGameEndsWhenTheBirdFallsOffAndRetryOrTheBirdButtonFollow() {
        // With both levels at 1 the third panel, the infinite game, is open.
        prefs("gameSettings").edit().putInt("homingLevel", 1).putInt("adventureLevel", 1).commit();
        start(true);
        enterGame(2);
        play();
        // Set between frames, the height 40 becomes the new record saved at 752.
        host.atFrame(() -> model().height = 40);
        host.play(2500); // the new record's celebration, then the fall
        touch(240, 400); // touch to continue
        host.play(2000);
        assertEquals(4, state());
        assertEquals(40, prefs("gameSettings").getInt("score0", 0));
        host.play(2500); // the sticks swing in
        assertEquals(View.VISIBLE, overlayView("bannerView").getVisibility());
        // Retry restarts the same game at state 0 with height 0.
        touch(165, 515); // retry
        assertEquals(0, state());
        assertEquals(0, model().height);
        play();
        host.play(2000);
        assertEquals(4, state());
        host.play(2500);
        // The bird on the result screen leads back to the menu.
        touch(350, 540); // the bird
        assertTrue(host.scene() instanceof MenuScene);
    }

    @Test
    public void homingNestAndAdventureMissionWinTheirLevels() {
        start(true);
        enterGame(0);
        play();
        // A height of 300 brings in the finish line.
        host.atFrame(() -> model().height = 300);
        assertNotNull(model().finishLine);
        // The bird is put 150 less in y than the finish line.
        host.atFrame(() -> model().player.position.y = model().finishLine.position.y - 150);
        host.play(500);
        assertTrue(model().levelEnded);
        assertEquals(4, state());
        // Winning the first homing level saves homingLevel as 1, which opens adventure.
        assertEquals(1, prefs("gameSettings").getInt("homingLevel", 0));
        host.play(3000); // the result panel drops in
        touch(117, 700); // menu
        assertTrue(host.scene() instanceof MenuScene);

        enterGame(1); // adventure is open now
        play();
        // 200 in the first obstacle count completes the mission.
        host.atFrame(() -> model().obstacleCounts[0] = 200);
        host.play(500);
        assertTrue(model().levelEnded);
        assertEquals(1, prefs("gameSettings").getInt("adventureLevel", 0));
    }

    @Test
    public void pauseResumeAndTheSavedSoundToggles() {
        start(true);
        enterGame();
        play();
        host.tilt(3);
        host.play(100);
        host.tilt(0);
        touch(450, 30); // pause
        assertEquals(2, state());
        assertEquals(View.VISIBLE, overlayView("bannerView").getVisibility());
        touch(380, 565); // sound
        touch(280, 645); // music
        // Both toggles are saved at once in the soundFile preferences.
        assertTrue(prefs("soundFile").getBoolean("soundMute", false));
        assertTrue(prefs("soundFile").getBoolean("musicMute", false));
        touch(230, 360); // play on
        assertEquals(1, state());
        // The banner shown while paused is gone again when play resumes.
        assertEquals(View.GONE, overlayView("bannerView").getVisibility());
    }

    @Test
    public void sceneChosenOnTheWheelIsSavedAndPlayed() {
        start(true);
        touch(60, 460);
        assertTrue(host.scene() instanceof ModeSelectScene);
        // The third scene is index 2, which is saved on leaving and given to the game scene.
        touch(295, 635); // the third scene
        touch(40, 40);
        assertEquals(2, prefs("gameSettings").getInt("sceneSelect", 0));
        enterGame();
        assertEquals(2, GameHost.field(game(), GameScene.class, "sceneType"));
    }

    @Test
    public void rankListShowsTheSavedScoresAndResetClearsThem() {
        prefs("gameSettings").edit().putInt("score0", 512).putString("date0", "2026-12-01").commit();
        start(true);
        touch(60, 535);
        RankScene rank = (RankScene) host.scene();
        assertEquals(View.VISIBLE, overlayView("overlayView").getVisibility());
        Object list = GameHost.field(rank, RankScene.class, "rankList");
        Object[] rows = (Object[]) GameHost.field(list, ScrollTrack.class, "items");
        // A row is the rank, the saved date and the score, padded to fixed columns.
        assertEquals("  1. 2026-12-01      512", text(rows[0], TextLabel.class));
        touch(240, 658); // reset
        assertTrue(text(rows[0], TextLabel.class).startsWith("  1. ---"));
        // The default -1 makes sure the key was written as 0, not removed.
        assertEquals(0, prefs("gameSettings").getInt("score0", -1));
    }

    @Test
    public void ropesCountedOverGamesUnlockAnAchievementThatIsSaved() {
        // Nine counted already, so one more rope reaches 10 and unlocks the first achievement.
        prefs("achievements").edit().putInt("count0", 9).commit();
        start(true);
        touch(60, 610);
        AchievementScreen screen = (AchievementScreen) host.scene();
        assertEquals(View.VISIBLE, overlayView("overlayView").getVisibility());
        assertEquals(8, ((ScrollTrack) GameHost.field(screen, AchievementScreen.class, "achievementList")).itemCount);
        touch(40, 40);
        enterGame();
        play();
        host.atFrame(() -> {
            // A rope from the pool is placed 60 more in y than the bird, so the bird meets it.
            Cloud rope = ObjectPools.obtainCloud(240, model().player.position.y + 60);
            model().cloudList.add(rope);
        });
        host.play(300);
        assertTrue(AchievementManager.getInstance().isShowing());
        host.controller.pause();
        host.play(16); // the GL thread ends the frame that saves, as a phone's pause waits for it
        assertEquals(10, prefs("achievements").getInt("count0", 0));
        assertTrue(prefs("achievements").getBoolean("unlocked0", false));
        // Resumed so that finish leaves from a resumed activity.
        host.controller.resume();
    }

    @Test
    public void backLeavesTheMenuReturnsFromScreensAndPausesTheGame() {
        start(true);
        touch(330, 520);
        // Back on mode select returns to the menu.
        host.back();
        host.play(800);
        assertTrue(host.scene() instanceof MenuScene);
        enterGame();
        play();
        // In the game, back pauses and a second back plays on.
        host.back();
        assertEquals(2, state());
        host.back();
        assertEquals(1, state());
        // The bird is put 500 more in y than the camera, which ends the game; back then leads to
        // the menu, and back on the menu finishes the activity.
        host.atFrame(() -> model().player.position.y = model().cameraY + 500);
        host.play(500);
        host.back();
        host.play(800);
        assertTrue(host.scene() instanceof MenuScene);
        host.back();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void infoButtonOpensTheMarket() {
        start(true);
        touch(350, 720);
        // The info button starts the store page for the game's package and leaves the menu up.
        Intent market = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zentelio.birdjump", market.getDataString());
        assertTrue(host.scene() instanceof MenuScene);
    }

    @Test
    public void loadingViewShowsOnTheIdleMenu() {
        start(true);
        assertEquals(View.VISIBLE, overlayView("loadingView").getVisibility());
        touch(60, 535);
        assertEquals(View.GONE, overlayView("loadingView").getVisibility());
    }

    @Test
    public void gameCenterHandlersOpenTheirScreensAndReportTheScore() throws Exception {
        start(true);
        GameCenterOverlay overlay = GameCenterOverlay.getInstance();
        overlay.openLeaderboard();
        host.play(50);
        Intent board = shadowOf(host.activity).getNextStartedActivity();
        // The started intent carries the class name to open as an extra.
        assertEquals("com.doodlemobile.gamecenter.LeaderBoardActivity", board.getStringExtra("classname"));
        GameCenterActivity center = Robolectric.buildActivity(GameCenterActivity.class, board).setup().get();
        assertEquals("com.doodlemobile.gamecenter.LeaderBoardActivity",
                ((TextView) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        // Message 7 shows the promote dialog.
        overlay.sendEmptyMessage(7);
        host.play(50);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromoteDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Counts the requests before message 10, which must add one.
        int sent = com.doodlemobile.gamecenter.f.b.requests.size();
        overlay.sendEmptyMessage(10);
        // The toast comes later, so the test polls up to 100 times, each with 20 ms of real time
        // and one 16 ms step.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            host.play(16);
        }
        assertEquals(sent + 1, com.doodlemobile.gamecenter.f.b.requests.size());
        assertEquals("Score submitted", ShadowToast.getTextOfLatestToast());
    }
}
