/*
 * A Releasable that, when released, reruns the content's onLayout with its current bounds and
 * changed set to false.
 */
package com.cynelix.mobile.dialer.widget;

final class ContentRelayout implements Releasable {

	final VideoContent content;
	
	ContentRelayout(VideoContent content) {
		this.content = content;
	}

	@Override
	public final void release() {
		content.onLayout(false, content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
	}
}
