/*
 * Declares the application settings contract on top of SettingsProvider: preference storage,
 * ringtone URIs, a cache file and a registered flag.
 */
package com.cynelix.mobile.settings;

import android.content.Context;
import android.net.Uri;

import com.jalvatra.settings.SettingsProvider;

import java.io.File;

public interface AppSettings extends SettingsProvider {
	boolean wasRegistered();
	Settings getPreferences();
	Uri getRingtoneUri();
	File getCacheFile(Context context);
	Uri getMessageRingtoneUri();
	void markRegistered();
}
