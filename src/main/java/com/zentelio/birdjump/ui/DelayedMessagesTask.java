/*
 * Runnable that, when run, queues message 11 on the overlay after one second and message 12 after
 * ten seconds.
 */
package com.zentelio.birdjump.ui;

final class DelayedMessagesTask implements Runnable{
	
	private GameCenterOverlay overlay;
	
	DelayedMessagesTask(GameCenterOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public void run() {
		overlay.sendEmptyMessageDelayed(11, 1000);
		overlay.sendEmptyMessageDelayed(12, 10000);
	}
}
