package com.cynelix.mobile.settings;

/**
 * The typed settings that SettingsManagerImpl serves.
 */
public interface SettingsManager extends AppSettings {
    String getStunServer();
}
