/*
 * Resets the account and then opens SettingsActivity when any button of the settings dialog is
 * pressed, since which is not checked.
 */
package com.cynelix.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynelix.mobile.settings.SettingsActivity;

/**
 * Listener implementation for settings dialog.
 *
 */
final class SettingsDialogListener implements DialogInterface.OnClickListener {

	final Context context;

	SettingsDialogListener(Context context) {

		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		VippieApplication.resetAccount();
		context.startActivity(new Intent(context, SettingsActivity.class));
	}

}
