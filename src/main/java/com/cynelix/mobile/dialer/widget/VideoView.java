/*
 * Plays a call's remote video on a surface. start replaces any running VideoRenderThread with a
 * new one for the given call, passing it the current view size and the orientation field. stop
 * ends that thread and the orientation listener, and surface size changes are forwarded to the
 * thread while it runs.
 */
package com.cynelix.mobile.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.sip.Call;

/**
 * Shows the remote picture of a video call, drawn by a VideoRenderThread and turned with the
 * device by a VideoOrientationListener.
 */
public final class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	int orientation;
	VideoRenderThread renderThread;
	Call call;

	private final VideoOrientationListener orientationListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		orientationListener = new VideoOrientationListener(this, context);
	}

	public final boolean isPlaying(Call call) {
		// True only while a render thread exists and it was started for this same call object;
		// calls are compared by identity, not equality.
		return renderThread != null && this.call == call;
	}

	public final void start(Call call) {
		// Stopping first keeps at most one render thread per view and clears the old call before
		// the new one is set.
		stop();
		this.call = call;
		renderThread = new VideoRenderThread(this, getHolder());
		renderThread.setViewSize(getWidth(), getHeight());
		renderThread.setRotation(orientation);
		renderThread.start();
		orientationListener.enable();
	}

	public final void stop() {
		orientationListener.disable();
		if (renderThread != null) {
			renderThread.stopPlayback();
			renderThread = null;
		}
		call = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (renderThread != null) {
			renderThread.setViewSize(width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
