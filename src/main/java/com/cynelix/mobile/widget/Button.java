package com.cynelix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's button, as used in bottom bars and screens.
 */
public class Button extends android.widget.Button {

	public Button(Context context) {
		super(context);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
