package com.cynelix.mobile.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bar above the dialer: a text (the app's name unless a custom text is set) and the current
 * status (registration or account state), which null clears.
 */
public class StatusBar extends LinearLayout {

	private final TextView textView;
	private final TextView statusView;

	public StatusBar(Context context) {
		this(context, null);
	}

	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context);
		textView.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		statusView = new TextView(context);
		statusView.setGravity(Gravity.END);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(statusView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setStatus(int resId) {
		statusView.setText(resId);
	}

	public void setStatus(String status) {
		statusView.setText(status);
	}
}
