/*
 * Handles cameras on SDK 7 and below. A single camera is opened, and the "camera-id" parameter
 * selects the sensor; the log messages treat 1 as the main camera and 2 as the front camera.
 * Rotation comes from a fixed table keyed on that id. Display rotation is always reported as 0,
 * and setDisplayOrientation does nothing.
 */
package com.cynelix.mobile.dialer.widget;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.jalvatra.util.Logger;

public class LegacyCameraCompat extends CameraCompat {

	@Override
	public Camera openCamera(int id, int width, int height, int fps) {

		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();

		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setPreviewSize(width, height);
		parameters.setPreviewFrameRate(fps);

		// For an id of 0 or below, the code writes 2 and reads it back. If the set throws, or if
		// the value does not stick, the catch falls back to 1.
		if (id <= 0) {

			try {
				parameters.set("camera-id", 2);
				camera.setParameters(parameters);
				parameters = camera.getParameters();
				
				final int res = parameters.getInt("camera-id");
				
				// Throwing here sends a read-back mismatch into the same fallback as a failed set.
				if (res != 2) {
					throw new Exception();
				}
				
				Logger.info("CameraPreview: Using front camera!");
			}
			catch (Exception e) {

				parameters.set("camera-id", 1);
				camera.setParameters(parameters);
				
				Logger.info("CameraPreview: Using main camera!");

			}
		}
		else {
		
			parameters.set("camera-id", id);
			camera.setParameters(parameters);
		}
		
		return camera;
	}
	
	@Override
	public void setDisplayOrientation(Camera camera, int orientation) {	
	}
	
	@Override
	public int getCameraId(Camera camera) {
		
		try {
			return camera.getParameters().getInt("camera-id");
		}
		catch (Exception e) {
			// The same fallback id that openCamera uses when the front camera cannot be selected.
			return 1; // Main camera is a default
		}
	}
	
	public int getCameraRotation(Camera camera) {
		
		int rotation = 0;
		
		final int id = getCameraId(camera);
		
		// Ids other than 1 and 2 give rotation 0.
		switch (id) {
			case 1: {
				rotation = 90;
				break;
			}
			case 2: {
				rotation = 0;
				break;
			}
		}
		
		return rotation;
	}
	
	@Override
	public int getDisplayRotation(Activity activity) {
		return 0;
	}
	
	@Override
	public int computeOrientation(Activity activity, Camera camera, int orientation) {
		
		int rotation = getCameraRotation(camera);
		// Main camera (90) with orientation 270: (90-270+360)%360 = 180.
		return (rotation - orientation + 360) % 360;
	}
}
