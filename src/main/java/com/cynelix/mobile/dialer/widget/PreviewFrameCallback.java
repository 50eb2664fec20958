/*
 * Handles each camera preview frame. While the preview is running, the frame is written to the
 * video sender under the configured stream id. The callback then sleeps to pace frames to the
 * target fps and logs the measured rate once every fps frames. Frame counting uses static
 * CameraPreview fields that all instances share. A failed write schedules at most one
 * RtpRestartTask at a time, guarded by the restarting flag.
 */
package com.cynelix.mobile.dialer.widget;

import android.hardware.Camera;
import android.os.Handler;

import com.jalvatra.util.Logger;
import com.jalvatra.video.VideoSender;

final class PreviewFrameCallback implements Camera.PreviewCallback {

	final CameraPreview preview;
	
	PreviewFrameCallback(CameraPreview preview) {
		
		this.preview = preview;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {

		if (preview.running) {
	    	
			if (CameraPreview.lastFrameTime == 0) {
				CameraPreview.lastFrameTime = System.currentTimeMillis();
			}
			
			try {
				VideoSender.writeFrame(data, data.length, preview.config.getStreamId());
			}	    			
			catch (Exception e) {
				if (preview.running && !preview.restarting) {
					
					preview.restarting = true;
					
					Handler handler = new Handler();
					handler.post(new RtpRestartTask(this));
				}
			}
	    	
			CameraPreview.frameCount++;
			
			final long time = System.currentTimeMillis();
			// Sleeps until frame n is due. With fps 15, integer division gives 66 ms per frame;
			// after 5 frames that is 330 ms, so if 300 ms have elapsed the callback sleeps 30 ms.
			final long sleepTime = (CameraPreview.frameCount * (1000 / preview.fps)) - (time - CameraPreview.lastFrameTime);
			
			if (sleepTime > 0) {
		
				try {	        				
					Thread.sleep(sleepTime);
				}        			
				catch (InterruptedException e) {
				}
			}
			
			// Once fps frames have been counted, the window restarts at the current time.
			if (CameraPreview.frameCount >= preview.fps) {
				
				final float recordFps = (CameraPreview.frameCount * 1000.0f) / (time - CameraPreview.lastFrameTime);
				
				CameraPreview.lastFrameTime = time;
				
				CameraPreview.resetFps();
				
				Logger.info("CameraPreview: Record fps = " + recordFps);
			}
	    }
		
		// The buffer is handed back to the camera in every case, even when the preview is not
		// running, so the camera can reuse it.
		camera.addCallbackBuffer(data);
	}
}
