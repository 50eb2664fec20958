/*
 * Opens cameras by index through the multi-camera API and computes the preview orientation from
 * each camera's mounting angle and facing. openCamera stores the chosen index in cameraIndex.
 * getCameraId, getCameraRotation and computeOrientation read that field later, so openCamera must
 * run first on the same instance.
 */
package com.cynelix.mobile.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public final class GingerbreadCameraCompat extends FroyoCameraCompat {

	/**
	 * A zero-based camera index. getCameraId reports it as one-based, so the id is always index +
	 * 1.
	 */
	private int cameraIndex;
	
	public GingerbreadCameraCompat() {
	
		cameraIndex = 0;
	}
	
	@Override
	public final Camera openCamera(int id, int width, int height, int fps) {

		// An id of 0 or below asks for a front camera. The loop keeps the last front-facing index;
		// if none is found, cameraIndex keeps its previous value, which is 0 on a new instance.
		if (id <= 0) {

			final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

			final int count = Camera.getNumberOfCameras();

			for (int i = 0; i < count; i++ ) {

				Camera.getCameraInfo(i, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraIndex = i;
				}
			}
		}
		else {
			// Positive ids are one-based, so id 2 opens camera index 1.
			cameraIndex = id - 1;
		}

		Camera camera = Camera.open(cameraIndex);
		Camera.Parameters parameters = camera.getParameters();

		parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
		parameters.setPreviewSize(width, height);
		parameters.setPreviewFrameRate(fps);
		
		camera.setParameters(parameters);
		
		return camera;
	}
	
	@Override
	public final int getCameraId(Camera camera) {
		return cameraIndex + 1;
	}
	
	@Override
	public final int getCameraRotation(Camera camera) {
		
	 	final Camera.CameraInfo info = new Camera.CameraInfo();
	 	Camera.getCameraInfo(cameraIndex, info);
	 	
	 	return info.orientation;
	}
	
	@Override
	public final int computeOrientation(Activity activity, Camera camera, int orientation) {

		int degrees = 0;
		final Camera.CameraInfo info = new Camera.CameraInfo();
	 	
	 	Camera.getCameraInfo(cameraIndex, info);
	 	
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
	    
	 		case Surface.ROTATION_0:
	    		degrees = 0;
	    		break;
	    		
	 		case Surface.ROTATION_90:
	    		degrees = 90;
	    		break;
	    		
	    	case Surface.ROTATION_180:
	    		degrees = 180;
	    		break;
	    		
	    	case Surface.ROTATION_270:
	    		degrees = 270;
	    		break;
	 	}

		// Front camera mounted at 270, display at 90: (270+90)%360 = 0, then (360-0)%360 = 0. Back
		// camera mounted at 90, display at 90: (90-90+360)%360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	
			degrees = (info.orientation + degrees) % 360;
			degrees = (360 - degrees) % 360; // Compensate mirror
		}
		else {
			degrees = (info.orientation - degrees + 360) % 360;
		}
		
		return degrees;
	}
}
