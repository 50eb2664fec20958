/*
 * When a bitmap finishes loading, asks the thread list's handler to redraw its rows (what=3)
 * unless cancel was called first.
 */
package com.cynelix.mobile.messages;

import android.graphics.Bitmap;

import com.cynelix.mobile.util.BitmapCallback;

final class ImageCallback implements BitmapCallback {
	
	final MsgThreadsActivity activity;
	private boolean cancelled;
	
	ImageCallback(MsgThreadsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		if (!this.cancelled) activity.handler.sendEmptyMessage(3);
	}
	
	public final void cancel() {
		this.cancelled = true;
	}
}
