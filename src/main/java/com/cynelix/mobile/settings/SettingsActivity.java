/*
 * Shows the settings screens and carries changes back to the application settings and the SIP
 * stack. onCreate copies the stored settings into the default SharedPreferences before inflating
 * the screens. It then trims SIP and video entries, wires click handlers and starts the
 * call-through number lookup. onSharedPreferenceChanged sorts each changed key into three flags.
 * onPause saves the preferences and acts on at most one flag: an engine change restarts the SIP
 * stack, otherwise an account change re-registers, otherwise a presence change republishes
 * presence.
 */
package com.cynelix.mobile.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.contacts.PresenceSubscriptions;
import com.cynelix.mobile.settings.social.AccountsActivity;
import com.cynelix.mobile.util.DeviceInfo;
import com.jalvatra.sip.SipStack;
import com.jalvatra.util.Logger;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener{

	/**
	 * Set by user name, password, server, port or display name changes; makes onPause pause and
	 * re-trigger registration.
	 */
	private boolean accountChanged;
	/**
	 * Set by transport, proxy, security mode, NAT, STUN or publish-method changes; takes
	 * precedence over the other two flags in onPause.
	 */
	private boolean engineChanged;
	/**
	 * Set by presence value or status changes; acted on only when neither other flag is set.
	 */
	private boolean presenceChanged;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Written before the preferences are inflated, so the inflated preferences show the stored
		// values rather than their defaults.
		VippieApplication.getSettings().getPreferences()
				.writeTo(PreferenceManager.getDefaultSharedPreferences(this));
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.layout.settings);
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		PreferenceScreen root = this.getPreferenceScreen();
		root.removePreference(root.findPreference("settings_screen_video"));

		DeviceInfo.check();

		// The SIP server and advanced categories and both auto-answer options are removed from the
		// SIP screen, if that screen exists.
		removePreferenceFrom("settings_key_category_sip_server",
				"settings_screen_sip", root);
		removePreferenceFrom("settings_key_category_sip_advanced",
				"settings_screen_sip", root);
		removePreferenceFrom("settings_key_auto_answer_audio",
				"settings_screen_sip", root);
		removePreferenceFrom("settings_key_auto_answer_video",
				"settings_screen_sip", root);

		// Does nothing when the advanced category can no longer be found under root.
		SipSetting.TRANSPORT.removeFromAdvanced(root);
		PreferenceScreen xmppFilter = (PreferenceScreen)root.findPreference("settings_screen_xmpp");
		// The XMPP screen opens AccountsActivity instead of showing its own child preferences.
		if(xmppFilter!=null)
			xmppFilter.setIntent(new Intent(this, AccountsActivity.class));
		//contacts presence subscriptions preference
		PreferenceScreen presenceSubscriptionsPreference = (PreferenceScreen)root.findPreference("settings_screen_presence_subscriptions");
		// Clicks go to onPreferenceClick, which starts PresenceSubscriptions for this key.
		presenceSubscriptionsPreference.setOnPreferenceClickListener(this);

		//callthru number
		((ListPreference) ((PreferenceScreen) root.findPreference("settings_screen_system"))
				.findPreference("settings_key_callthru_number")).setOnPreferenceClickListener(this);
		// Fills the call-through list asynchronously; its choices appear only when the task
		// finishes.
		new CallThruNumberTask(this).execute();

		updateSummaries();
		updateStunPreference();

		// presenceChanged is not reset here and relies on its field default of false.
		accountChanged = false;
		engineChanged = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saved on every pause, whether or not anything changed, so the stored settings match the
		// screen.
		final Settings set = VippieApplication.getSettings().getPreferences();
		set.readFrom(this.getPreferenceScreen().getSharedPreferences());
		set.save();

		try {
			SipStack sipManager = VippieApplication.getSipManager();
			try {
				// Codecs are re-initialised on every pause. A failure here is only logged, so the
				// restart and registration steps below still run.
				sipManager.getCodecManager().initCodecs();
			} catch (Exception x) {
				Logger.warn("SettingsActivity call initCodecs: " + x);
			}

			// Only one branch runs. After an engine restart, the registration and presence steps
			// are skipped, and all three flags are cleared below.
			if (engineChanged) {
				sipManager.close();
				sipManager.open();
			} else if (accountChanged) {
				Logger
						.log("SettingsActivity onPause() reregistering");
				VippieApplication.pauseRegistration();
				Logger.log("Register triggered by settings activity close");
				VippieApplication.registerIfPossible();
			} else if (presenceChanged) {
				int presence = VippieApplication.getSettings()
						.getPresence();
				String presenceMessage = VippieApplication.getSettings()
						.getPresenceStatus();

				VippieApplication.getSipManager().getPresenceManager().publishPresence(
						presence, presenceMessage);
			}
			// Flags are cleared only if nothing above threw. After an exception they stay set, and
			// the next pause acts on them again.
			accountChanged = false;
			engineChanged = false;
			presenceChanged = false;
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		// This check is separate from the chain below, so one key is tested for both account and
		// engine or presence changes.
		if (key.equals("settings_key_user_name")
				|| key.equals("settings_key_password")
				|| key.equals("settings_key_sip_server")
				|| key.equals("settings_key_sip_port")
				|| key.equals("settings_key_display_name")) {
			accountChanged = true;
		}

		if (key.equals("settings_key_outbound_proxy")
				|| key.equals("settings_key_transport")
				|| key.equals("settings_key_call_security_mode")) {
			engineChanged = true;
		} else if (key.equals("settings_key_nat_traversal")) {
			// Updates the STUN entry's enabled state immediately; the stack itself is restarted
			// only on pause.
			updateStunPreference();
			engineChanged = true;
		} else if (key.equals("settings_key_stun_server")) {
			engineChanged = true;
		} else if (key.equals("settings_key_sip_presence_publish_method")) {
			engineChanged = true;
		} else {
			if (key.equals("settings_key_sip_presence")
					|| key.equals("settings_key_sip_presence_status")) {
				presenceChanged = true;
			}
		}

		updateSummaries();
	}

	/**
	 * The STUN server entry is enabled only when settings_key_nat_traversal parses to 2. A missing
	 * value ("" fails to parse) or a non-numeric value is logged and treated as 0, which disables
	 * the entry.
	 */
	private void updateStunPreference() {
		Preference pef = this.getPreferenceScreen().findPreference(
				"settings_key_stun_server");
		if (pef != null) {
			int nat_traversal = 0;
			try {
				nat_traversal = Integer.parseInt(this.getPreferenceScreen()
						.getSharedPreferences().getString(
								"settings_key_nat_traversal", ""));
			} catch (Exception x) {
				Logger.log(x);
			}

			pef.setEnabled(nat_traversal == 2);
		}
	}

	/**
	 * Each text field shows its stored value as its summary, or its default summary string when
	 * the value is null or empty. Each list preference shows the label of its selected entry.
	 */
	private void updateSummaries() {
		PreferenceScreen prefScreen = getPreferenceScreen();
		SharedPreferences prefs = prefScreen.getSharedPreferences();

		String userName = prefs.getString("settings_key_user_name", "");
		Preference userNameField = prefScreen
				.findPreference("settings_key_user_name");
		if (userNameField != null) {
			userNameField
					.setSummary(isEmpty(userName) ? this
							.getString(R.string.settings_key_user_name_summary)
							: userName);
		}

		String displayName = prefs.getString("settings_key_display_name", "");
		Preference displayNameField = prefScreen
				.findPreference("settings_key_display_name");
		if (displayNameField != null) {
			displayNameField
					.setSummary(isEmpty(displayName) ? this
							.getString(R.string.settings_key_display_name_summary)
							: displayName);
		}

		// native call mode
		ListPreference nativeCallMode = (ListPreference) prefScreen
				.findPreference("settings_key_native_call_mode");
		if (nativeCallMode != null)
			nativeCallMode.setSummary(nativeCallMode.getEntry());

		ListPreference presence = (ListPreference) prefScreen
				.findPreference("settings_key_sip_presence");
		if (presence != null)
			presence.setSummary(presence.getEntry());

		// presence status
		{
			String presenceStatus = prefs.getString(
					"settings_key_sip_presence_status", "");
			Preference pref = prefScreen
					.findPreference("settings_key_sip_presence_status");
			// Unlike the other entries, this one is not null-checked, so the layout must contain
			// settings_key_sip_presence_status.
			pref
					.setSummary(isEmpty(presenceStatus) ? this
							.getString(R.string.settings_key_sip_presence_status_summary)
							: presenceStatus);
		}

		// presence publish method
		ListPreference presencePublishMethod = (ListPreference) prefScreen
				.findPreference("settings_key_sip_presence_publish_method");
		if (presencePublishMethod != null)
			presencePublishMethod.setSummary(presencePublishMethod.getEntry());

		// voice
		{
			String voice = prefs.getString("settings_key_voice", "");
			Preference pref = prefScreen.findPreference("settings_key_voice");
			if (pref != null)
				pref.setSummary(isEmpty(voice) ? this
						.getString(R.string.settings_key_voice_summary) : voice);
		}
	}

	/**
	 * Removes pref_name from the screen named screen_name. The preference is looked up from root,
	 * which also searches nested screens. Nothing happens if the screen is missing.
	 */
	private static void removePreferenceFrom(String pref_name,
			String screen_name, PreferenceScreen root) {
		PreferenceScreen prefscreen = (PreferenceScreen) root
				.findPreference(screen_name);
		if (prefscreen != null)
			prefscreen.removePreference(root.findPreference(pref_name));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		if ("settings_screen_presence_subscriptions".equals(preference.getKey())) {
			startActivity(new Intent(this, PresenceSubscriptions.class));
		}
		// Returning false leaves the click unconsumed, so Preference's default click handling is
		// not suppressed.
		return false;
	}
}
