/*
 * Names the SIP options of the advanced settings category by preference key and pairs each one
 * with a distinct single-bit flag. The flags run from 1 for TRANSPORT to 256 for
 * ALLOW_CONTACT_REWRITE. Callers can remove an option's preference from the advanced category.
 */
package com.cynelix.mobile.settings;

import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public enum SipSetting {
    TRANSPORT(1,"settings_key_transport"),
    SECURE_TRANSPORT(1 << 1,"settings_key_call_security_mode"),
    DTMF_MODE(1<<2,"settings_key_dtmf_mode"),
    MESSAGE_TYPE(1<<3, "settings_key_message_type"),
    AUTH_USER_NAME(1<<4, "settings_key_auth_user_name"),
    OUTBOUND_PROXY(1<<5, "settings_key_outbound_proxy"),
    NAT_TRAVERSAL(1<<6, "settings_key_nat_traversal"),
    STUN_SERVER(1<<7, "settings_key_stun_server"),
    ALLOW_CONTACT_REWRITE(1<<8, "settings_key_allow_contact_rewrite");
    
    private String key;
    @SuppressWarnings("unused")
    private int bit;
    
    private SipSetting(final int bit, final String key){
        this.key = key;
        this.bit = bit;
    }

    /**
     * Finds the key anywhere under the given screen but removes it only from the advanced
     * category. Nothing happens if that category is absent.
     */
    public final void removeFromAdvanced(final PreferenceScreen preferenceScreen){
        PreferenceCategory cat = (PreferenceCategory)preferenceScreen.findPreference("settings_key_category_sip_advanced");
        if(cat!=null)
            cat.removePreference(preferenceScreen.findPreference(key));
    }
}
