/*
 * Keeps a fixed set of app settings in memory and mirrors them to SharedPreferences. The
 * constructor seeds one entry per DEFAULTS pair, swaps in the system ringtone URIs, then loads
 * stored values over them. The put methods change only memory. save or writeTo writes every entry
 * back in one commit, in DEFAULTS order.
 */
package com.cynelix.mobile.settings;

import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

/**
 * Named key-value store over the SharedPreferences file of the same name. Every key in DEFAULTS
 * exists with its default until a value is put or loaded; other keys have no entry.
 */
public class Settings {
    public static final String DEFAULT_TRANSPORT = "0";
    /** The provider's host: default of the provider URL and of the log mail host. */
    public static final String PROVIDER_HOST = "203.0.113.7";

    /**
     * Each pair is key then default. Whether the default is a Boolean decides whether the entry is
     * written with putBoolean or putString.
     */
    private static final Object[][] DEFAULTS = {
            // account
            {"settings_key_user_name", ""}, {"settings_key_password", ""}, {"settings_key_display_name", ""},
            {"settings_key_auth_user_name", ""}, {"settings_key_sip_server", "sip.voip.example"},
            {"settings_key_sip_port", "5070"}, {"settings_key_outbound_proxy", ""},
            {"settings_key_transport", DEFAULT_TRANSPORT}, {"settings_key_call_security_mode", "0"},
            {"settings_key_dtmf_mode", "0"}, {"settings_key_message_type", "0"},
            {"settings_key_nat_traversal", "0"}, {"settings_key_stun_server", ""},
            {"settings_key_allow_contact_rewrite", false},
            {"settings_key_auto_answer_audio", false}, {"settings_key_auto_answer_video", false},
            // presence
            {"settings_key_sip_presence", "2"}, {"settings_key_sip_presence_status", ""},
            {"settings_key_sip_presence_publish_method", "1"},
            // calls and sound
            {"settings_key_voice", ""}, {"settings_key_ec", true}, {"settings_key_keytones", true},
            {"settings_key_vibration", true}, {"settings_key_ringtone", ""}, {"settings_sms_key_ringtone", ""},
            {"settings_key_native_call_mode", "0"}, {"settings_key_native_calllog", true},
            {"settings_key_callthru_enabled", false}, {"settings_key_callthru_number", ""},
            // video
            {"settings_key_video_bps", "96000"}, {"settings_key_video_res", "2"}, {"settings_key_video_fps", "10"},
            // codecs
            {"settings_key_G729", true}, {"settings_key_G722_16000", true}, {"settings_key_PCMU_8000", true},
            {"settings_key_PCMA_8000", true}, {"settings_key_GSM_8000", true}, {"settings_key_AMR_8000_1", true},
            {"settings_key_AMR_WB_16000_1", true}, {"settings_key_speex_16000", true},
            {"settings_key_speex_8000", true}, {"settings_key_iLBC_8000", true},
            {"settings_key_H264_90000", true}, {"settings_key_H263_1998_90000", true},
            {"settings_key_H263_90000", true},
            // application
            {"settings_key_first_run", true}, {"settings_key_was_registered", false},
            {"settings_key_service_auto_start", true}, {"settings_key_log_sender_email", ""},
            {"settings_key_log_mail_host", PROVIDER_HOST}, {"settings_key_provider_url", "http://" + PROVIDER_HOST},
            {"settings_key_tunnel_current", "0"}, {"settings_key_sip_tunnel_local_id", ""}, {"settings_key_sip_tunnel_port", ""},
            {"settings_key_sip_tunnel_remote_ip", ""}, {"settings_key_sip_tunnel_remote_port", ""},
            {"settings_key_advertisement_url", ""}, {"settings_key_status_bar_custom_text", ""},
    };

    private final SharedPreferences store;
    /**
     * The LinkedHashMap keeps DEFAULTS order for writing. No key outside DEFAULTS ever gets an
     * entry.
     */
    private final Map<String, SettingEntry> entries = new LinkedHashMap<String, SettingEntry>();

    public Settings(Context context, String name) {
        for (Object[] d : DEFAULTS) {
            entries.put((String) d[0], new SettingEntry((String) d[0], d[1]));
        }
        // The ringtone defaults come from the system at run time. They are set before readFrom so
        // that a stored choice still wins.
        entries.get("settings_key_ringtone").setValue(getDefaultRingtone(context));
        entries.get("settings_sms_key_ringtone").setValue(getDefaultSmsRingtone(context));
        store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Stored values replace defaults only for keys present in the file.
        readFrom(store);
    }

    /**
     * Null for a key the store does not know.
     */
    public SettingEntry getEntry(String key) {
        return entries.get(key);
    }

    public boolean putString(String key, String value) {
        SettingEntry entry = entries.get(key);
        // Unknown keys are ignored and reported with false.
        if (entry != null) {
            entry.setValue(value);
        }
        return entry != null;
    }

    public boolean putBoolean(String key, boolean value) {
        SettingEntry entry = entries.get(key);
        if (entry != null) {
            // Kept as the text true or false.
            entry.setValue(value);
        }
        return entry != null;
    }

    public void save() {
        // Nothing reaches the file until this runs.
        writeTo(store);
    }

    public void writeTo(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (SettingEntry entry : entries.values()) {
            entry.writeTo(editor);
        }
        // commit writes synchronously. Every entry is written, defaults included, so afterwards
        // the file holds every known key.
        editor.commit();
    }

    /**
     * Takes the value of every known key that prefs holds.
     */
    public void readFrom(SharedPreferences prefs) {
        Map<String, ?> all = prefs.getAll();
        for (SettingEntry entry : entries.values()) {
            if (all.containsKey(entry.getKey())) {
                // A stored value of any type is kept in its string form, so a stored boolean false
                // becomes the text false. A null becomes the empty string.
                entry.setValue(all.get(entry.getKey()));
            }
        }
    }

    public static String getDefaultRingtone(Context context) {
        // Text form of the system default ringtone URI, which seeds settings_key_ringtone.
        return String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    public static String getDefaultSmsRingtone(Context context) {
        // The same for the notification sound, which seeds settings_sms_key_ringtone.
        return String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }
}
