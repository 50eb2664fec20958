package com.cynelix.mobile.widget;

/**
 * Host of a BottomBar: gives the layout and the button ids, and gets the inflated bar and the
 * button clicks.
 */
public interface BottomBarListener {

	void onBottomBarInflated(BottomBar bar);

	void onBottomBarButtonClick(Button button);

	int getBottomBarLayout();

	int[] getBottomBarButtonIds();
}
