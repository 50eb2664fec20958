/*
 * Handles preview messages on its handler's thread. Message 1 runs the preview's current
 * Releasable if one is set; every message then reaches the base handler.
 */
package com.cynelix.mobile.dialer.widget;

import android.os.Handler;
import android.os.Message;

final class PreviewHandler extends Handler {

	final CameraPreview preview;
	
	PreviewHandler(CameraPreview preview) {
		
		this.preview = preview;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {
		
			case 1: {
				
				if (preview.releasable != null) {
					preview.releasable.release();
				}
				
				break;
			}
		}
		
		super.handleMessage(msg);
	}
}
