/*
 * Drives the real game activity under Robolectric and checks which scene GameScreenManager shows
 * after each value code, and how many messages GameCenterOverlay leaves on the main looper. Setup
 * builds the activity and hands the renderer StandInGL's GL10, first to create the surface and
 * then to size it 480 by 800. It then reads the private manager by reflection, and scene() reads
 * its current screen the same way.
 */
package com.zentelio.birdjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.alvovel.mobile.DoodleActivity;
import com.alvovel.mobile.opengl.StandInGL;
import com.zentelio.birdjump.scene.GameScene;
import com.zentelio.birdjump.scene.HelpScreenA;
import com.zentelio.birdjump.scene.HelpScreenB;
import com.zentelio.birdjump.scene.HelpScreenC;
import com.zentelio.birdjump.scene.MenuScene;
import com.zentelio.birdjump.scene.ModeSelectScreen;
import com.zentelio.birdjump.ui.GameCenterOverlay;
import com.zentelio.birdjump.ui.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenManagerTest {
    private Com_zentelio_birdjumpActivity activity;
    private GameScreenManager manager;

    @Before
    public void start() {
        // Each media source reports a 2000 ms duration, so the game's music can be given a data
        // source under Robolectric without an unknown-source error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        activity = Robolectric.buildActivity(Com_zentelio_birdjumpActivity.class).setup().get();
        StandInGL gpu = new StandInGL();
        activity.onSurfaceCreated(gpu.gl, null);
        activity.onSurfaceChanged(gpu.gl, 480, 800);
        // The field app is looked up as declared on DoodleActivity, so that class is the one
        // passed for the search.
        manager = (GameScreenManager) GameHost.field(activity, DoodleActivity.class, "app");
    }

    private Object scene() {
        return GameHost.field(manager, GameScreenManager.class, "currentScreen");
    }

    /**
     * Code 5 on a first game goes through HelpScreenA, B and C (codes 2011 to 2013) before
     * GameScene and clears the first-game flag. On the second pass the same codes go straight to
     * GameScene.
     */
    @Test
    public void codesPickTheScenesAndTheFirstGameShowsTheHelpPages() {
        assertTrue(scene() instanceof MenuScene);
        manager.onValue(0);
        assertTrue(scene() instanceof ModeSelectScreen);
        assertTrue(GameSettings.isFirstGame());
        manager.onValue(5);
        assertTrue(scene() instanceof HelpScreenA);
        manager.onValue(2011);
        assertTrue(scene() instanceof HelpScreenB);
        manager.onValue(2012);
        assertTrue(scene() instanceof HelpScreenC);
        manager.onValue(2013);
        assertTrue(scene() instanceof GameScene);
        assertFalse(GameSettings.isFirstGame());
        manager.onValue(4);
        assertTrue(scene() instanceof MenuScene);
        manager.onValue(0);
        manager.onValue(5);
        assertTrue(scene() instanceof GameScene);
        manager.onValue(12345); // no scene has this code
        assertNull(scene());
    }

    /**
     * Counts pending messages for the overlay with this what by walking the queue's private
     * mMessages list through each Message's next field. Messages already run by idle() are gone,
     * so only those posted since the last idle are counted.
     */
    private int queued(GameCenterOverlay overlay, int what) {
        int count = 0;
        Object queue = Looper.getMainLooper().getQueue();
        for (Message m = (Message) GameHost.field(queue, queue.getClass(), "mMessages"); m != null; m = (Message) GameHost.field(m, Message.class, "next")) {
            if (m.getTarget() == overlay && m.what == what) count++;
        }
        return count;
    }

    /**
     * The test expects one message per real change: repeated calls and hiding an already hidden
     * view add nothing. After a drain, the first hideBanner and the showBanner after it each post
     * exactly one.
     */
    @Test
    public void overlayPostsOneMessageForEachChangeOfAView() {
        GameCenterOverlay overlay = GameCenterOverlay.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        overlay.showBanner();
        overlay.showBanner();
        overlay.showOverlay();
        overlay.hideLoading(); // hidden already
        assertEquals(1, queued(overlay, 2));
        assertEquals(1, queued(overlay, 13));
        assertEquals(0, queued(overlay, 3));
        shadowOf(Looper.getMainLooper()).idle();
        overlay.hideBanner();
        overlay.hideBanner();
        overlay.showBanner();
        assertEquals(1, queued(overlay, 4));
        assertEquals(1, queued(overlay, 2));
    }
}
