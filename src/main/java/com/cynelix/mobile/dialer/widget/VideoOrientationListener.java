/*
 * Snaps raw sensor angles to 0, 90 or 270 and stores the result on the video view. The value is
 * pushed to the render thread only when the snapped value changes.
 */
package com.cynelix.mobile.dialer.widget;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class VideoOrientationListener extends OrientationEventListener {

	final VideoView view;
	
	VideoOrientationListener(VideoView view, Context context) {
		
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		this.view = view;
	}

	@Override
	public final void onOrientationChanged(int arg) {
		
		int oldOrientation = view.orientation;
		int newOrientation = oldOrientation;
		
        // Negative angles mean the orientation is unknown, for example when the device lies flat,
        // and are ignored.
        if (arg < 0) {
        	return;
        }
        
        // Below 15 or above 345 snaps to 0, 76 to 104 snaps to 90, and 256 to 284 snaps to 270.
        // Any other angle, such as 40 or 180, keeps the previous value.
        if (arg <= 345 && arg >= 15) {
        	if (arg > 75 && arg < 105) {
        		newOrientation = 90;
        	}
        	else if (arg > 255 && arg < 285) {
        		newOrientation = 270;
        	}
    	}
    	else {
    		newOrientation = 0;
    	}
        
    	if (newOrientation != oldOrientation) {
    	
    		view.orientation = newOrientation;
    		
    		if (view.renderThread != null) {
    			view.renderThread.setRotation(view.orientation);
    		}
    	}
	}
}
