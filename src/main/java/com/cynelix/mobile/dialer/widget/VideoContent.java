/*
 * Lays out a video call screen by measuring every child to the group's full size. A CameraPreview
 * child is then placed in the lower right corner, and every other child fills the whole area.
 */
package com.cynelix.mobile.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the remote VideoView over the whole area and the camera's CameraPreview in the lower right
 * corner, a quarter of the width wide, in the camera's aspect.
 */
public final class VideoContent extends ViewGroup {

	public VideoContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the full size the parent offers, under AT_MOST as well as EXACTLY,
		// so the group always claims all the space it is given.
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child instanceof CameraPreview) {
				final CameraPreview preview = (CameraPreview)child;
				final int w = width / 4;
				// Height keeps the camera's aspect: in a group 1080 wide, w is 270, and a 640x480
				// config gives 270*480/640 = 202. A zero config width falls back to a square.
				final int h = preview.config.width > 0 ? w * preview.config.height / preview.config.width : w;
				child.layout(width - w, height - h, width, height);
			}
			else {
				child.layout(0, 0, width, height);
			}
		}
	}
}
