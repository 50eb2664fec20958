/*
 * Adds real camera display orientation to the legacy handling and reports the window's actual
 * display rotation instead of a fixed 0. Camera opening is inherited unchanged.
 */
package com.cynelix.mobile.dialer.widget;

import android.app.Activity;
import android.hardware.Camera;

public class FroyoCameraCompat extends LegacyCameraCompat {

	@Override
	public final void setDisplayOrientation(Camera camera, int orientation) {
		camera.setDisplayOrientation(orientation);
	}
	
	@Override
	public final int getDisplayRotation(Activity activity) {
	
		final int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();	
		return displayRotation;
	}
}
