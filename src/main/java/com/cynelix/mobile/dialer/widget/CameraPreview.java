/*
 * start records the call, resets the video settings and opens the camera on a CameraStartThread.
 * startPreview opens the camera, points it at this surface, registers a PreviewFrameCallback with
 * one frame buffer and sends message 1 to the PreviewHandler. startSending points the video sender
 * at the call's remote SDP. stop clears the call, closes the camera and stops the sender;
 * startPreview and stopPreview are synchronized because the camera is shared with the start
 * thread.
 */
package com.cynelix.mobile.dialer.widget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.cynelix.mobile.sip.SipManager;
import com.jalvatra.sip.Call;
import com.jalvatra.util.Logger;
import com.jalvatra.video.Video;

/**
 * Shows the camera's picture and, while a video call sends video, hands its frames to the
 * encoder (PreviewFrameCallback). The camera opens on a CameraStartThread.
 */
public final class CameraPreview extends SurfaceView {

	/**
	 * Static, so frame timing and counts are shared by every preview; startSending zeroes them on
	 * each start.
	 */
	static long lastFrameTime;
	static int frameCount;

	int cameraId;
	int fps;
	boolean running;
	boolean restarting;
	Releasable releasable;
	VideoConfig config;

	Camera camera;
	private Call call;
	private final PreviewHandler handler = new PreviewHandler(this);

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		config = new VideoConfig();
		fps = config.fps;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getParent() instanceof VideoContent) {
			releasable = new ContentRelayout((VideoContent)getParent());
		}
	}

	public final boolean isSending(Call call) {
		return this.call == call;
	}

	/**
	 * Opens the front camera for the call and starts sending its frames.
	 */
	public final void start(Call call) {
		stop();
		this.call = call;
		config = new VideoConfig();
		fps = config.fps;
		cameraId = 0;
		new CameraStartThread(this).start();
	}

	public final void stop() {
		if (call != null) {
			call = null;
			stopPreview();
			Video.getInstance().getSender().stop();
		}
	}

	final synchronized boolean startPreview(int id) {
		// A stop that comes before the start thread gets here has cleared call, so no camera is
		// opened for a call that is no longer sending.
		if (call == null) {
			return false;
		}
		try {
			final CameraCompat compat = CameraCompat.createForDevice();
			camera = compat.openCamera(id, config.width, config.height, fps);
			compat.setDisplayOrientation(camera, compat.computeOrientation((Activity)getContext(), camera, 0));
			camera.setPreviewDisplay(getHolder());
			// One buffer of 1.5 bytes per pixel; at 640×480 that is 640×480×3/2 = 460800 bytes.
			camera.addCallbackBuffer(new byte[config.width * config.height * 3 / 2]);
			camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this));
			camera.startPreview();
			running = true;
			handler.sendEmptyMessage(1);
			return true;
		}
		catch (Exception e) {
			Logger.error("CameraPreview: start error " + e);
			// A failure part of the way through still releases any camera already opened.
			stopPreview();
			return false;
		}
	}

	final synchronized void stopPreview() {
		running = false;
		if (camera != null) {
			// The frame callback is removed before the preview stops and the camera is released.
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Starts the encoder towards the address and port of the call's remote SDP.
	 */
	static void startSending(CameraPreview preview) {
		try {
			// The string call id is parsed as an int for the service; a non-numeric id or any
			// other failure is only logged, and no sending starts.
			final String sdp = SipManager.getService().getRemoteSdp(Integer.parseInt(preview.call.getId()));
			lastFrameTime = 0;
			resetFps();
			Video.getInstance().getSender().start(preview.fps, preview.config.width, preview.config.height,
					preview.config.bitrate, sdp, true, 1);
		}
		catch (Exception e) {
			Logger.error("CameraPreview: sender error " + e);
		}
	}

	static void resetFps() {
		frameCount = 0;
	}
}
