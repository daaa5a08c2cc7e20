/*
 * Boots the game through GameHost and checks that the loading work is still running on the
 * TaskQueue worker right after start. It then waits for MenuScene and its menu music, and finish()
 * in finally releases the host even when an assertion fails.
 */
package com.zentelio.birdjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentelio.birdjump.scene.MenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game as a phone does and waits for the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLoadingScreenGivesWayToTheMenuWithItsMusic() {
        GameHost host = new GameHost();
        try {
            host.play(100);
            assertTrue(com.alvovel.mobile.TaskQueue.isWorkerRunning()); // the loading screen
            host.waitForMenu();
            System.out.println("On the screen: " + host.scene().getClass().getSimpleName() + ", music: " + host.music());
            assertTrue(host.scene() instanceof MenuScene);
            assertEquals("sound/aa_menu_background.ogg", host.music());
        } finally {
            host.finish();
        }
    }
}
