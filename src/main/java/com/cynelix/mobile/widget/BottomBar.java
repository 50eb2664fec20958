package com.cynelix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Bar of buttons at the bottom of a screen. setListener inflates the listener's layout, wires the
 * clicks of its button ids and then hands the bar to onBottomBarInflated.
 */
public class BottomBar extends FrameLayout implements View.OnClickListener {

	private BottomBarListener listener;

	public BottomBar(Context context) {
		super(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(BottomBarListener listener) {
		this.listener = listener;
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(listener.getBottomBarLayout(), this, true);
		for (int id : listener.getBottomBarButtonIds()) {
			findViewById(id).setOnClickListener(this);
		}
		listener.onBottomBarInflated(this);
	}

	@Override
	public void onClick(View view) {
		if (listener != null)
			listener.onBottomBarButtonClick((Button) view);
	}
}
