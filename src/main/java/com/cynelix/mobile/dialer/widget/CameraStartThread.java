/*
 * On its own thread, tries up to three times to start the preview with the preview's camera id. It
 * starts frame sending after the first success.
 */
package com.cynelix.mobile.dialer.widget;

final class CameraStartThread extends Thread {

	final CameraPreview preview;
	
	CameraStartThread(CameraPreview preview) {
		
		this.preview = preview;
	}

	@Override
	public final void run() {
		
		final int retry = 3;
		
		for (int i = 0; i < retry; i++) {
			if (preview.startPreview(preview.cameraId)) {
				CameraPreview.startSending(preview);
				break;
			}
		}
	}
}
