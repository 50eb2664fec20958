package com.jalvatra.sip;

/**
 * A codec: name and priority; its media (0 audio, 1 video) is not kept. A disabled codec gets
 * priority 0.
 */
public class Codec {
    private final String name;
    private final int priority;
    private boolean enabled = true;

    public Codec(String name, int priority, int media) {
        this.name = name;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return enabled ? priority : 0;
    }

    /** a codec this build can't use */
    public boolean isDisabled() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
