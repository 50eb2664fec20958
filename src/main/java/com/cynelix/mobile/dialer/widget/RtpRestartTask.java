/*
 * Restarts the camera preview after a frame write fails: it stops the preview, waits 250 ms, and
 * starts it again with the same camera id. Clearing restarting at the end lets later failures
 * trigger another restart.
 */
package com.cynelix.mobile.dialer.widget;

import com.jalvatra.util.Logger;

final class RtpRestartTask implements Runnable {

	final PreviewFrameCallback callback;
	
	RtpRestartTask(PreviewFrameCallback callback) {
		
		this.callback = callback;
	}

	@Override
	public final void run() {
		
		Logger.debug("CameraPreview: RTP sender restart");
		
		callback.preview.stopPreview();
		
		try {
			Thread.sleep(250);
		}
		catch (InterruptedException e) {
		}
		
		callback.preview.startPreview(callback.preview.cameraId);
		callback.preview.restarting = false;
	}
}
