/*
 * Empty final class with no members and no behavior.
 */
package com.cynelix.mobile.settings;

public final class SettingsHelper {
}
