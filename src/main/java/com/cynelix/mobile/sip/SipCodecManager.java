/*
 * Holds a fixed, static table of audio and video codecs and syncs it with user settings.
 * updateCodecs enables each codec from its preference entry and then lets the base CodecManager
 * apply the result. setCodecPriority forwards one codec's name and priority to the SIP service.
 */
package com.cynelix.mobile.sip;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.settings.Settings;
import com.cynelix.mobile.settings.SettingEntry;
import com.jalvatra.sip.Codec;
import com.jalvatra.sip.CodecManager;
import com.jalvatra.sip.SipStack;
import com.jalvatra.util.Logger;

/**
 * Sip codec manager class
 */
public final class SipCodecManager extends CodecManager {
    protected SipCodecManager() {
    }

    @Override
    public final void initialize(SipStack registration) {
        super.initialize(registration);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final Codec[] getCodecs() {
        return codecs;
    }

    @Override
    public final void updateCodecs() {
        SettingEntry entry;
        boolean value;

        Settings settings = VippieApplication.getSettings().getPreferences();

        for (Codec codec : codecs) {
            if (!codec.isDisabled()) {
                // The setting key is the codec name with slashes and hyphens replaced by
                // underscores, so AMR-WB/16000/1 reads settings_key_AMR_WB_16000_1. A missing
                // entry leaves the codec disabled, as does the codec's own disabled flag.
                entry = settings.getEntry(("settings_key_" + codec.getName()).replace("/", "_").replace("-", "_"));
                value = entry != null && entry.getBoolean();
            } else {
                value = false;
            }

            codec.setEnabled(value);
        }

        super.updateCodecs();
    }

    @Override
    public final void setCodecPriority(Codec codec) {
        try {
            Logger.info(codec.getName() + " - proirity: " + codec.getPriority());
            // Failures are logged and not rethrown.
            SipManager.getService().setCodecPriority(codec.getName(), codec.getPriority());
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * Static, so every instance shares the same Codec objects and their enabled flags; the inline
     * comments split the entries into audio and video.
     */
    private final static Codec codecs[] = new Codec[]{
            // audio
            new Codec("G729", 10, 0),
            new Codec("G722/16000", 9, 0),
            new Codec("PCMU/8000", 8, 0),
            new Codec("PCMA/8000", 7, 0),
            new Codec("GSM/8000", 6, 0),
            new Codec("AMR/8000/1", 5, 0),
            new Codec("AMR-WB/16000/1", 4, 0),
            new Codec("speex/16000", 2, 0),
            new Codec("speex/8000", 3, 0),
            new Codec("iLBC/8000", 1, 0),
            // video
            new Codec("H264/90000", 3, 1),
            new Codec("H263-1998/90000", 2, 1),
            new Codec("H263/90000", 1, 1)};
}
