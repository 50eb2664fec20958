/*
 * Plays a call's incoming video onto a SurfaceHolder on its own thread. It starts a receiver from
 * a per-call SDP file in the cache directory, reads each frame into an int pixel buffer, and draws
 * it centred, rotated and scaled to fit the view. Rotation combines the display's base rotation
 * with the device orientation passed to setRotation. The holder object is the lock shared by those
 * setters and the drawing code. stopPlayback sets running, which ends both the inner frame loop
 * and the outer restart loop.
 */
package com.cynelix.mobile.dialer.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvatra.util.Logger;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoReceiver;

final class VideoRenderThread extends Thread {

	private VideoReceiver receiver;
	private SurfaceHolder holder;
	
	private int viewWidth;
	private int viewHeight;
	private int frameWidth;
	private int frameHeight;
	
	private int baseRotation;
	private int rotation;
	
	/**
	 * playing keeps the inner frame loop going, and running stops the thread once it is true. Both
	 * are written from other threads, so they are volatile to keep writes visible.
	 */
	private volatile boolean playing;
	private volatile boolean running;
	private final int targetFps;
	private float scale = 1.0F;
	private Rect clipRect;
	private int[] pixels;
	
	final VideoView view;
	
	public VideoRenderThread(VideoView view, SurfaceHolder holder) {
	
		this.view = view;
		targetFps = 15;
		
		this.holder = holder;
	}
	
	/**
	 * Stops the receiver and sets running. The frame loop checks running before each read, and the
	 * outer loop checks it before each restart.
	 */
	public final void stopPlayback() {
		
		if (receiver != null) {
			VideoReceiver.stop();
		}
		
		running = true;
		playing = false;
	}
	
	public final void setViewSize(int width, int height) {
		
		synchronized (holder) {

			viewWidth = width;
			viewHeight = height;
			
			updateScale();
		}
	}
	
	public final void setRotation(int rotation) {
		
		synchronized (holder) {
			
			// Negates the device orientation and subtracts the base. Java's % keeps the sign, so
			// base 90 with orientation 90 gives (-90-90)%360 = -180.
			this.rotation = (-rotation - baseRotation) % 360;
			
			Logger.debug("VideoView: new rotation: " + rotation + " calculated rotation: " + this.rotation);
			
			updateScale();
		}
	}
	
	private void updateScale() {
		
		// flipped is true for any multiple of 180, negative ones included, where the view's axes
		// match the frame's. At 90 or 270, width and height swap.
		final boolean flipped = this.rotation % 180 == 0;
		
		final int width = flipped ? viewWidth : viewHeight;
		final int height = flipped ? viewHeight : viewWidth;
		
		// Fits the width first and falls back to fitting the height if the scaled height
		// overflows. View 480x800, frame 320x240, rotation 0: scale 1.5, scaled height 360 fits in
		// 800.
		scale = width  * 1.0F / frameWidth;
		final int scaledHeight = (int)(frameHeight * scale); 
		
		if (height - scaledHeight < 0) {
			scale = height * 1.0F / frameHeight;
		}
	}

	@Override
	public final void run() {
		
		// The base rotation is read once, when the thread starts. The view's context must be an
		// Activity or this cast throws.
		int displayRotation = CameraCompat.createForDevice().getDisplayRotation((Activity)view.getContext());

		switch (displayRotation) {
			case Surface.ROTATION_0: {
				baseRotation = 0;
				break;
			}
			case Surface.ROTATION_90: {
				baseRotation = 90;
				break;
			}
			case Surface.ROTATION_180: {
				baseRotation = 180;
				break;
			}
			case Surface.ROTATION_270: {
				baseRotation = 270;
				break;
			}
			default: {
				baseRotation = 0;
				break;
			}
		}		
		
		Logger.debug("VideoView: default rotation: " + baseRotation);

		// Recomputes the rotation now that baseRotation is known, starting from orientation 0.
		setRotation(0);
		
		final Paint clipPaint = new Paint();
		clipPaint.setColor(Color.WHITE);

		while (!running) {
		
			// Each pass of the outer loop gets a receiver, tags it with the call id, and plays
			// until an error or a stop. A failed start loops back and tries again after another
			// 250 ms sleep.
			receiver = Video.getInstance().getReceiver();
			receiver.setFlags(view.call.getId());
			
			int count = 0;
			long time = System.currentTimeMillis();

			playing = true;
		    
		    try {
		    	
		    	try {
					Thread.sleep(250);
				}
		    	catch (InterruptedException e) {
				}
		    	
		    	final String video = view.getContext().getCacheDir() + "/video" + view.call.getId() + ".sdp";
		    	
		    	receiver.start(video);
		    	
		    	frameWidth = VideoReceiver.getWidth();
		    	frameHeight = VideoReceiver.getHeight();
		    	
		    	// One int per pixel; drawBitmap below uses frameWidth as the row stride.
		    	pixels = new int[frameWidth * frameHeight];
		    	
		    	updateScale();
			}
		    catch (Exception e) {

		    	Logger.debug(e);
		    	playing = false;

		    	continue;
			}
		    
			while (playing) {
		
				// Checked before each read, so playback ends within one frame after stopPlayback.
				if (running) {
					playing = false;
					break;
				}
		
				Canvas canvas = null;
				
		    	try {
		    	
		    		VideoReceiver.readFrame(pixels);
		    		
		    		count++;
		        	    		
		    		if (count >= targetFps) {
		    		
		    			final long prevTime = time;
		    			time = System.currentTimeMillis();
		    			
		    			// Average over the last targetFps frames: 15 frames in 1000 ms logs 15.0.
		    			float fps = (count * 1000.0f) / (time - prevTime);
		    			
		    			count = 0;
		    			
		    			Logger.info("VideoView: Play fps = " + fps);
		    		}
		    		
		    		// lockCanvas can return null when the surface is not ready; the frame has then
		    		// been read but is not drawn.
		    		canvas = holder.lockCanvas(null);
		    		
		    		if (canvas != null) {
		    		
		    			// Holding the holder lock keeps setViewSize and setRotation from changing
		    			// size, rotation or scale during a draw.
		    			synchronized (holder) {
			    		
		    				canvas.drawRGB(0, 0, 0);
			    			
		    				canvas.save();
  						
		    				// Moves the origin to the view centre so that rotation and scale pivot
		    				// there. The frame is drawn offset by half its size, so it stays
		    				// centred.
		    				canvas.translate(viewWidth / 2, viewHeight / 2);
		    				
		    				if (rotation != 0) {
		    					canvas.rotate(rotation, 0, 0);
		    				}
		    				
		    				canvas.scale(scale, scale);
		    				
		    				canvas.drawBitmap(pixels, 0, frameWidth, -(frameWidth / 2), -(frameHeight / 2), frameWidth, frameHeight, false, null);
		    				
		    				canvas.restore();
		    				
		    				// clipRect, when set, is filled in white over the video after restore,
		    				// in unrotated view coordinates.
		    				if (clipRect != null) {
		    					canvas.drawRect(clipRect, clipPaint);
		    				}
		    			}
		    		}

		    	}
		    	catch (Exception e) {
		    		
		    		Logger.debug(e);
					// Any read or draw error ends this playback, and the outer loop then starts a
					// new one.
					playing = false;
				}
				finally {
			
					// Posting in finally unlocks the surface even when drawing failed.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		    
			// Releases the receiver and resets the frame size and buffer, so the next start
			// reallocates them for its stream.
			if (receiver != null) {
				VideoReceiver.release();
				receiver = null;
			}
			
			frameWidth = 0;
			frameHeight = 0;
			pixels = null;
		}
	}
}
