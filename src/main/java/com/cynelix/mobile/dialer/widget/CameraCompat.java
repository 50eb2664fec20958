/*
 * Abstract camera operations, plus a factory that picks an implementation by SDK level: 7 or below
 * gets the legacy class, exactly 8 the Froyo class, and anything higher the Gingerbread class.
 * Callers use the returned object to open a camera and to query orientation and camera id.
 */
package com.cynelix.mobile.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;

import com.cynelix.mobile.util.DeviceInfo;

public abstract class CameraCompat {
	
	protected CameraCompat() {
	}
	
	public static CameraCompat createForDevice() {
	
		CameraCompat compat;
		
		final int sdk = DeviceInfo.getSdkVersion();
		
		if (sdk <= 7) {
			compat = new LegacyCameraCompat();
		}
		else if (sdk <= 8) {
			compat = new FroyoCameraCompat();	 
		}
		else {
			compat = new GingerbreadCameraCompat();	 
		}

		return compat;
	}
	
	public abstract Camera openCamera(int id, int width, int height, int fps);
	public abstract void setDisplayOrientation(Camera camera, int orientation);
	public abstract int getDisplayRotation(Activity activity);
	public abstract int computeOrientation(Activity activity, Camera camera, int orientation);
	public abstract int getCameraId(Camera camera);
}
