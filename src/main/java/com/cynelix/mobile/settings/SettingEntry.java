package com.cynelix.mobile.settings;

import android.content.SharedPreferences;

/**
 * One named value of a Settings store. Check-box entries are kept as booleans in
 * SharedPreferences, all others as strings (lists hold numbers as text).
 */
public final class SettingEntry {
    private final String key;
    private final boolean bool;
    private String value;

    SettingEntry(String key, Object defaultValue) {
        this.key = key;
        this.bool = defaultValue instanceof Boolean;
        this.value = String.valueOf(defaultValue);
    }

    public String getKey() {
        return key;
    }

    public void setValue(Object value) {
        this.value = value == null ? "" : String.valueOf(value);
    }

    public String getString() {
        return value;
    }

    public int getInt() {
        return Integer.parseInt(value.trim());
    }

    public boolean getBoolean() {
        return Boolean.parseBoolean(value);
    }

    void writeTo(SharedPreferences.Editor editor) {
        if (bool) {
            editor.putBoolean(key, getBoolean());
        } else {
            editor.putString(key, value);
        }
    }
}
