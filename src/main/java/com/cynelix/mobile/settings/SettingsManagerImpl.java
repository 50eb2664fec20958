/*
 * Reads and writes the app's account, SIP, tunnel, media and notification preferences in one
 * Settings store opened under "vippie_settings", shared through a lazily built singleton. Each
 * getter looks up one entry by key and converts it, and falls back to a fixed value when the read
 * fails. The tunnel getters pick the element at the current tunnel index from a ";"-separated
 * list. The prepare methods rewrite stored values with put calls and storeSettings saves the store
 * afterwards, while setLogSenderEmail and markRegistered put and save in one step. getCacheFile
 * builds the path of a "vippie.zid" file under the app cache directory.
 */
package com.cynelix.mobile.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.settings.IntRange;
import com.jalvatra.util.Logger;

import java.io.File;

/**
 * Typed getters over the "vippie_settings" store. Most of them catch any exception from a missing
 * or mistyped entry and return a fixed fallback, so the caller never sees one. getLogSenderEmail,
 * getCallthruNumber and isCallthruEnabled catch nothing.
 */
public class SettingsManagerImpl implements SettingsManager {
    /**
     * Process-wide instance. It is built on the first getInstance call and dropped by
     * clearInstance, after which the next getInstance opens the store again.
     */
    private static SettingsManagerImpl instance = null;
    /**
     * Every read and write goes through this one store, and getPreferences hands out the same
     * object.
     */
    private Settings settingsStore;
    /**
     * Used by the ringtone getters to look up a default when the stored entry can't be read.
     */
    private Context context;

    private SettingsManagerImpl(Context context) {
        this.context = context;
        settingsStore = new Settings(context, "vippie_settings");
    }

    public static SettingsManagerImpl getInstance() {
        // The null check and the creation both sit inside the class lock, so two first callers
        // can't each build an instance. The store is opened with VippieApplication.getAppContext()
        // rather than with any caller's context.
        synchronized (SettingsManagerImpl.class) {
            if (instance == null) {
                instance = new SettingsManagerImpl(VippieApplication.getAppContext());
            }
        }
        return instance;
    }

    public static void clearInstance() {
        synchronized (SettingsManagerImpl.class) {
            // Later getInstance calls then create a new instance over a newly opened Settings
            // store.
            instance = null;
        }
    }

    @Override
    public final String getUsername() {
        String username;
        try {
            username = settingsStore.getEntry("settings_key_user_name").getString();
        } catch (Exception e) {
            username = "";
        }
        return username;
    }

    @Override
    public final String getPassword() {
        String password;
        try {
            password = settingsStore.getEntry("settings_key_password").getString();
        } catch (Exception e) {
            password = "";
        }
        return password;
    }

    @Override
    public final String getDisplayName() {
        String displayName;
        try {
            displayName = settingsStore.getEntry("settings_key_display_name").getString();
        } catch (Exception e) {
            displayName = "";
        }
        return displayName;
    }

    @Override
    public final String getSipServer() {
        String serverHost;
        try {
            serverHost = settingsStore.getEntry("settings_key_sip_server").getString();
        } catch (Exception e) {
            serverHost = "sip.voip.example";
        }
        return serverHost;
    }

    @Override
    public final int getSipPort() {
        int serverPort;
        try {
            serverPort = settingsStore.getEntry("settings_key_sip_port").getInt();
        } catch (Exception e) {
            serverPort = 5070;
        }
        return serverPort;
    }

    @Override
    public final int getPresence() {
        int presence;
        try {
            presence = settingsStore.getEntry("settings_key_sip_presence").getInt();
        } catch (Exception e) {
            presence = 2;
        }
        return presence;
    }

    @Override
    public final String getPresenceStatus() {
        String presenceStatus;
        try {
            presenceStatus = settingsStore.getEntry("settings_key_sip_presence_status").getString();
        } catch (Exception e) {
            presenceStatus = "";
        }
        return presenceStatus;
    }

    @Override
    public final boolean isTunnelEnabled() {
        int publishMethod;
        try {
            // A failed read is logged here, unlike in most getters, and then falls back to 2.
            publishMethod = settingsStore.getEntry("settings_key_sip_presence_publish_method").getInt();
        } catch (Exception e) {
            Logger.logException(e);
            publishMethod = 2;
        }
        // Only a stored value of 2 enables the tunnel, so 1 yields false. Because the fallback is
        // 2, a missing entry reads as enabled.
        return publishMethod == 2;
    }

    @Override
    public final String getAuthUserName() {
        String authUserName;
        try {
            authUserName = settingsStore.getEntry("settings_key_auth_user_name").getString();
        } catch (Exception e) {
            authUserName = "";
        }
        return authUserName;
    }

    @Override
    public final String getOutboundProxy() {
        String outboundProxy;
        try {
            outboundProxy = settingsStore.getEntry("settings_key_outbound_proxy").getString();
        } catch (Exception e) {
            outboundProxy = "";
        }
        return outboundProxy;
    }

    @Override
    public final String getLogSenderEmail() {
        // getEntry may return null for an absent key, which gives "" here. An exception thrown by
        // getString is not caught.
        SettingEntry entry = settingsStore.getEntry("settings_key_log_sender_email");
        return entry != null ? entry.getString() : "";
    }

    @Override
    public final void setLogSenderEmail(String email) {
        // save runs only when putString reports success. On failure nothing is saved and only an
        // error is logged.
        if (settingsStore.putString("settings_key_log_sender_email", email)) {
            settingsStore.save();
            Logger.info(String.format("LogSenderEmail changed to: %s", email));
        } else {
            Logger.error("Couldn't save LogSenderEmail value in settings");
        }
    }

    @Override
    public final String getUserAgent() {
        return getLogSenderEmail();
    }

    /**
     * A tunnel index past the end of the tunnel list goes back to the first tunnel.
     */
    @Override
    public final void prepareNetworkSettings() {
        SettingEntry ports = settingsStore.getEntry("settings_key_sip_tunnel_port");
        // Counts tunnels from the ";"-separated port list: "5060;5061" gives 2 and an absent entry
        // counts as 1. String.split drops trailing empty strings, so "5060;" also gives 1.
        int count = ports == null ? 1 : ports.getString().split(";").length;
        // With 2 tunnels, a stored index of 2 or -1 is reset to 0, while 1 is kept. The value is
        // only put here, and storeSettings is what saves it.
        if (getCurrentTunnelIndex() >= count || getCurrentTunnelIndex() < 0) {
            settingsStore.putString("settings_key_tunnel_current", "0");
        }
    }

    /**
     * Credentials typed into the settings screen lose surrounding blanks, as the login screen's do.
     */
    @Override
    public final void prepareAccounts() {
        // The values are read through the getters, so a missing entry is written back as an empty
        // string.
        settingsStore.putString("settings_key_user_name", getUsername().trim());
        settingsStore.putString("settings_key_password", getPassword().trim());
    }

    @Override
    public final void storeSettings() {
        settingsStore.save();
    }

    @Override
    public final int getNatTraversal() {
        int natTraversal;
        try {
            natTraversal = settingsStore.getEntry("settings_key_nat_traversal").getInt();
        } catch (Exception e) {
            natTraversal = 0;
        }
        return natTraversal;
    }

    @Override
    public final String getStunServer() {
        String serverHost;
        try {
            serverHost = settingsStore.getEntry("settings_key_stun_server").getString();
        } catch (Exception e) {
            serverHost = "";
        }
        return serverHost;
    }

    @Override
    public final boolean isContactRewriteAllowed() {
        boolean allowContactRewrite;
        try {
            allowContactRewrite = settingsStore.getEntry("settings_key_allow_contact_rewrite").getBoolean();
        } catch (Exception e) {
            allowContactRewrite = false;
        }
        return allowContactRewrite;
    }

    @Override
    public final int getTunnelPort() {
        // The value stays 1999 when the entry is missing, when the current index is past the end
        // of the list, or when the element isn't a number.
        int tunnelPort = 1999;

        try {
            // For example, entry "5060;5061" with current index 1 parses "5061" to 5061.
            tunnelPort = Integer.parseInt(settingsStore.getEntry("settings_key_sip_tunnel_port").getString()
                    .split(";")[getCurrentTunnelIndex()]);
        } catch (Exception e) {
            //do noting
        }

        return tunnelPort;
    }

    @Override
    public final int getTunnelRemotePort() {
        int port;
        try {
            port = Integer.parseInt(settingsStore.getEntry("settings_key_sip_tunnel_remote_port").getString()
                    .split(";")[getCurrentTunnelIndex()]);
        } catch (Exception e) {
            port = 9080;
        }
        return port;
    }

    @Override
    public final String getTunnelLocalId() {
        String tunnelLocalId;
        try {
            // Uses the same index lookup as getTunnelPort, but returns the element as text without
            // parsing it.
            tunnelLocalId = settingsStore.getEntry("settings_key_sip_tunnel_local_id").getString()
                    .split(";")[getCurrentTunnelIndex()];
        } catch (Exception e) {
            tunnelLocalId = "sip.voip.example";
        }
        return tunnelLocalId;
    }

    @Override
    public final String getTunnelRemoteIp() {
        String serverHost;
        try {
            serverHost = settingsStore.getEntry("settings_key_sip_tunnel_remote_ip").getString()
                    .split(";")[getCurrentTunnelIndex()];
        } catch (Exception e) {
            serverHost = "sip.voip.example";
        }
        return serverHost;
    }

    /**
     * Shared by the four tunnel getters and by prepareNetworkSettings. It does no range check
     * itself, so an out-of-range stored index makes the tunnel getters return their defaults until
     * prepareNetworkSettings resets it.
     */
    private int getCurrentTunnelIndex() {
        int currentTunnelIndex;

        try {
            currentTunnelIndex = settingsStore.getEntry("settings_key_tunnel_current").getInt();
        } catch (Exception e) {
            currentTunnelIndex = 0;
        }

        return currentTunnelIndex;
    }

    @Override
    public final int getVideoBitrate() {
        int videoBitrate;
        try {
            videoBitrate = settingsStore.getEntry("settings_key_video_bps").getInt();
        } catch (Exception e) {
            videoBitrate = 96000;
        }

        return videoBitrate;
    }

    @Override
    public final IntRange getVideoSize() {
        int width = 0;
        int height = 0;
        int videoResolution;
        try {
            videoResolution = settingsStore.getEntry("settings_key_video_res").getInt();
        } catch (Exception e) {
            videoResolution = 2;
        }
        // Codes outside 1 to 5 match no case and leave both sides at 0, which gives IntRange(0,
        // 0). The fallback code 2 gives 176 by 144.
        switch (videoResolution) {
            case 1: // 117 X 96
                width = 117;
                height = 96;
                break;
            case 2: // QCIF:   176 X 144
                width = 176;
                height = 144;
                break;
            case 3: // CIF:    352 X 288
                width = 352;
                height = 288;
                break;
            case 4: // QVGA:   320 X 240
                width = 320;
                height = 240;
                break;
            case 5: // VGA:    640 X 480
                width = 640;
                height = 480;
                break;
        }
        return new IntRange(width, height);
    }

    @Override
    public final int getVideoFramerate() {
        int videoFramerate;
        try {
            videoFramerate = settingsStore.getEntry("settings_key_video_fps").getInt();
        } catch (Exception e) {
            videoFramerate = 10;
        }
        return videoFramerate;
    }

    @Override
    public final Uri getRingtoneUri() {
        String uri;
        try {
            uri = settingsStore.getEntry("settings_key_ringtone").getString();
        } catch (Exception e) {
            // The default string also goes through parseUri, so an empty default yields a null Uri
            // as well.
            uri = Settings.getDefaultRingtone(context);
        }

        return parseUri(uri);
    }

    @Override
    public final Uri getMessageRingtoneUri() {
        String uri;
        try {
            uri = settingsStore.getEntry("settings_sms_key_ringtone").getString();

        } catch (Exception e) {
            uri = Settings.getDefaultSmsRingtone(context);
        }

        return parseUri(uri);
    }

    @Override
    public final boolean isKeyTonesEnabled() {
        boolean keyTones;
        try {
            keyTones = settingsStore.getEntry("settings_key_keytones").getBoolean();
        } catch (Exception e) {
            keyTones = true;
        }
        return keyTones;
    }

    @Override
    public final boolean isVibrationEnabled() {
        boolean vibration;
        try {
            vibration = settingsStore.getEntry("settings_key_vibration").getBoolean();
        } catch (Exception e) {
            vibration = true;
        }
        return vibration;
    }

    @Override
    public final int getEchoCancellation() {
        boolean echoCancellation;
        try {
            echoCancellation = settingsStore.getEntry("settings_key_ec").getBoolean();
        } catch (Exception e) {
            echoCancellation = true;
        }
        // The stored flag is turned into a number: true gives 200 and false gives 0.
        return echoCancellation ? 200 : 0;
    }

    @Override
    public final String getVoiceNumber() {
        String voiceNumber;
        try {
            voiceNumber = settingsStore.getEntry("settings_key_voice").getString();
        } catch (Exception e) {
            voiceNumber = "";
        }
        return voiceNumber;
    }

    @Override
    public final int getTransport() {
        int transport;
        try {
            transport = settingsStore.getEntry("settings_key_transport").getInt();
        } catch (Exception e) {
            // This parse runs inside the catch block, so a non-numeric DEFAULT_TRANSPORT would
            // throw NumberFormatException out of the getter.
            transport = Integer.parseInt(Settings.DEFAULT_TRANSPORT);
        }
        return transport;
    }

    @Override
    public final int getCallSecurityMode() {
        int callSecurityMode;
        try {
            callSecurityMode = settingsStore.getEntry("settings_key_call_security_mode").getInt();
        } catch (Exception e) {
            callSecurityMode = Integer.parseInt("0");
        }
        return callSecurityMode;
    }

    @Override
    public final int getMessageType() {
        int messageType;
        try {
            messageType = settingsStore.getEntry("settings_key_message_type").getInt();
        } catch (Exception e) {
            messageType = 0;
        }
        return messageType;
    }

    @Override
    public final int getNativeCallMode() {
        int nativeCallMode;
        try {
            nativeCallMode = settingsStore.getEntry("settings_key_native_call_mode").getInt();
        } catch (Exception e) {
            nativeCallMode = 0;
        }
        return nativeCallMode;
    }

    @Override
    public final boolean isNativeCallLog() {
        boolean nativeCallLog;
        try {
            nativeCallLog = settingsStore.getEntry("settings_key_native_calllog").getBoolean();
        } catch (Exception e) {
            nativeCallLog = true;
        }

        return nativeCallLog;
    }

    @Override
    public final boolean isServiceAutoStart() {
        boolean serviceAutoStart;
        try {
            serviceAutoStart = settingsStore.getEntry("settings_key_service_auto_start").getBoolean();
        } catch (Exception e) {
            serviceAutoStart = true;
        }
        return serviceAutoStart;
    }

    @Override
    public final int getDtmfMode() {
        int dtmfMode;
        try {
            dtmfMode = settingsStore.getEntry("settings_key_dtmf_mode").getInt();
        } catch (Exception e) {
            dtmfMode = 0;
        }

        return dtmfMode;
    }

    private static Uri parseUri(String uriString) {
        // An empty string maps to null rather than to an empty Uri, so callers of the ringtone
        // getters must handle a null result.
        return uriString.equals("") ? null : Uri.parse(uriString);
    }

    @Override
    public final Settings getPreferences() {
        // Returns the live store, so changes made through it are seen by every getter here.
        return settingsStore;
    }

    @Override
    public final boolean isFirstRun() {
        boolean firstRun;
        try {
            firstRun = settingsStore.getEntry("settings_key_first_run").getBoolean();
        } catch (Exception e) {
            firstRun = true;
        }
        return firstRun;
    }

    @Override
    public final boolean wasRegistered() {
        SettingEntry entry = settingsStore.getEntry("settings_key_was_registered");
        // An absent entry reads as not registered. Errors from getBoolean are not caught.
        return entry != null ? entry.getBoolean() : false;
    }

    @Override
    public final void markRegistered() {
        // This class only ever writes true to this key, and it saves and logs only after a
        // successful put.
        if (settingsStore.putBoolean("settings_key_was_registered", true)) {
            settingsStore.save();
            Logger.info(String.format("wasRegistered changed to: %b", true));
        } else {
            Logger.error("Couldn't save wasRegistered value in settings");
        }
    }

    /**
     * Nothing is caught here. If getEntry returns null, as getLogSenderEmail allows for, this
     * throws NullPointerException.
     */
    public final String getCallthruNumber() {
        return settingsStore.getEntry("settings_key_callthru_number").getString();
    }

    public final boolean isCallthruEnabled() {
        // Like getCallthruNumber, this catches nothing and throws if the entry is absent.
        return settingsStore.getEntry("settings_key_callthru_enabled").getBoolean();
    }

    @Override
    public final File getCacheFile(Context context) {
        File externalPath = Environment.getExternalStorageDirectory();

        boolean canWriteSdcard = externalPath.canWrite();

        File cacheDirectory = null;
        File cacheDir = context.getCacheDir();
        // Writability is taken from the internal cache directory, and the "Vippie" subdirectory is
        // used only when that directory is writable.
        canWriteSdcard = cacheDir.canWrite();

        if (canWriteSdcard) {
            File cacheDir2 = new File(cacheDir.getAbsolutePath() + File.separator + "Vippie");

            if (!cacheDir2.exists()) {
                // mkdirs also creates any missing parent directories, and its result is not
                // checked.
                cacheDir2.mkdirs();
                Logger.debug("SettingManagerImpl Create directory " + cacheDir2.getAbsolutePath());
            }
            cacheDirectory = cacheDir2;
        }

        if (cacheDirectory != null) {
            // The result nests a "zrtp" directory below "Vippie", giving
            // <cache>/Vippie/zrtp/vippie.zid.
            cacheDirectory = new File(cacheDirectory.getAbsoluteFile() + File.separator + "zrtp");
            cacheDirectory.mkdirs();
        }

        // If the cache directory was not writable, cacheDirectory is null, and java.io.File treats
        // a null parent as absent, which gives the relative path "vippie.zid".
        return new File(cacheDirectory, "vippie.zid");
    }
}
