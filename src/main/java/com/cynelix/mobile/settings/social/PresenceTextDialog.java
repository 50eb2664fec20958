/*
 * Dialog for changing only an account's presence text, filled in with the current text. Save and
 * cancel share a PresenceTextClickListener, which reads the input from dialogView and reports it
 * through the callback. That listener reaches the account, the callback and the view directly,
 * which is why these fields are package-private.
 */
package com.cynelix.mobile.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.xmpp.XmppAccount;

public final class PresenceTextDialog extends AlertDialog {

	XmppAccount account;
	PresenceChangeCallback callback;

	View dialogView;
	private final DialogInterface.OnClickListener buttonListener = new PresenceTextClickListener(this);
	
	public PresenceTextDialog(Context context, XmppAccount account, final PresenceChangeCallback callback) {
		super(context);
		this.account = account;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (account != null) {
			
			// Nothing is inflated without an account, so dialogView stays null.
			dialogView = getLayoutInflater().inflate(R.layout.sh_set_presence_text_dialog, null);
			EditText statusText = (EditText) dialogView.findViewById(R.id.account_presence_status);
			statusText.setText(account.getPresenceText());
		}
		
		setTitle("Set presence text");
		// The view and buttons are set before super.onCreate, which builds the dialog from them.
		setView(dialogView);
		setInverseBackgroundForced(true);
		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.settings_key_accountdetails_save), buttonListener);
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.settings_key_accountdetails_cancel), buttonListener);
		
		super.onCreate(savedInstanceState);
	}

}
