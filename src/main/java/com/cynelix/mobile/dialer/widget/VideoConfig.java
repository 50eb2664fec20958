package com.cynelix.mobile.dialer.widget;

import com.cynelix.mobile.settings.SettingsManagerImpl;
import com.jalvatra.settings.IntRange;

/**
 * The video settings the camera sends with: size, frame rate and bit rate.
 */
final class VideoConfig {

	final int width;
	final int height;
	final int fps;
	final int bitrate;

	VideoConfig() {
		final SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
		final IntRange size = settings.getVideoSize();
		width = size.minimum;
		height = size.maximum;
		fps = settings.getVideoFramerate();
		bitrate = settings.getVideoBitrate();
	}

	/**
	 * Whether the encoder also saves each frame to a file; frames are not saved.
	 */
	final boolean getStreamId() {
		return false;
	}
}
