/*
 * Runnable that sends its stored message code to the overlay Handler; GameCenterOverlay posts it
 * through runOnUiThread.
 */
package com.zentelio.birdjump.ui;

final class MessageTask implements Runnable{
	
	private GameCenterOverlay overlay;
	private int message;
	
	MessageTask(GameCenterOverlay overlay, int message)
	{
		this.overlay = overlay;
		this.message = message;
	}

	@Override
	public void run() {
		overlay.sendEmptyMessage(this.message);
	}
}
