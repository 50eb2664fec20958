/*
 * Shows an account's settings in a layout chosen by its account type, fills it from the account in
 * onCreate, and copies edited values back with applyChanges. Save and cancel both go to one
 * DialogConfirmListener built with this dialog, so it can reach the account, the inflated view,
 * the edit flag and the callback kept in package-private fields. Fields a layout lacks are skipped
 * both when filling and when reading back. The status text and the presence spinner are used
 * without a null check, so every layout must contain them.
 */
package com.cynelix.mobile.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;

/**
 * In-place account editing dialog.
 */
public final class AccountEditDialog extends AlertDialog {

	/**
	 * Edited in place: applyChanges writes straight into this object and returns the same
	 * instance.
	 */
	XmppAccount account;
	AccountActionListener callback;

	/**
	 * Inflated in onCreate and left null when the account is null; applyChanges reads it, so it
	 * must run after onCreate.
	 */
	View dialogView;
	/**
	 * One listener serves both buttons and is handed this dialog, so it can read the fields above.
	 */
	final DialogInterface.OnClickListener buttonListener = new DialogConfirmListener(this);

	/**
	 * Set only through the four-argument constructor; the three-argument form passes false.
	 */
	boolean editMode = false;
	
	public AccountEditDialog(Context context, XmppAccount account, AccountActionListener listener) {
		this(context, account, false, listener);
	}
	
	public AccountEditDialog(Context context, XmppAccount account, boolean edit, AccountActionListener listener) {
		super(context);
		this.account = account;
		this.editMode = edit;
		this.callback = listener;
	}

	/**
	 * Copies the values entered in the dialog back into the account.
	 */
	static XmppAccount applyChanges(AccountEditDialog dialog) {
		// Status and presence are read without a null check. The spinner position indexes the
		// standard presence array, and that entry is parsed as an integer, so a non-numeric entry
		// throws NumberFormatException.
		EditText statusText = (EditText) dialog.dialogView.findViewById(R.id.account_presence_status);
		dialog.account.setPresenceText(statusText.getText().toString());
		
		Spinner spinnerPresence = (Spinner) dialog.dialogView.findViewById(R.id.account_presence);
		String[] presenceValues = dialog.getContext().getResources().getStringArray(R.array.xmpp_presence_values);
		dialog.account.setPresence(Integer.valueOf(presenceValues[spinnerPresence.getSelectedItemPosition()]));
		
		EditText loginField = (EditText) dialog.dialogView.findViewById(R.id.account_username);
		if (loginField != null) {
			dialog.account.setLogin(loginField.getText().toString());
		}
		
		EditText passwordField = (EditText) dialog.dialogView.findViewById(R.id.account_password);
		if (passwordField != null) {
			dialog.account.setPassword(passwordField.getText().toString());
		}
		
		EditText hostField = (EditText) dialog.dialogView.findViewById(R.id.account_host);
		if (hostField != null) {
			dialog.account.setHost(hostField.getText().toString());
		}
		
		EditText portField = (EditText) dialog.dialogView.findViewById(R.id.account_port);
		if (portField != null) {
			// An empty or non-numeric port makes parseInt throw NumberFormatException before the
			// service name and SSL flag are copied.
			dialog.account.setPort(Integer.parseInt(portField.getText().toString()));
		}
		
		EditText serviceField = (EditText) dialog.dialogView.findViewById(R.id.account_service);
		if (serviceField != null) {
			dialog.account.setServiceName(serviceField.getText().toString());
		}
		
		CheckBox sslCheckbox = (CheckBox) dialog.dialogView.findViewById(R.id.account_ssl);
		if (sslCheckbox != null) {
			dialog.account.setSslEnabled(sslCheckbox.isChecked());
		}
		
		return dialog.account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (account != null) {
			dialogView = getLayoutInflater().inflate(account.getAccountType().getLayoutId(), null);
			// The title falls back from the account name to the login. When the login is the empty
			// string, the type's default name is used instead, and a null login is passed on as
			// is.
			if (account.getName() != null)
			{
				setTitle(account.getName());
			}
			else
			{
				if ("".equals(account.getLogin()))
				{
					setTitle(account.getAccountType().getDefaultName());
				}
				else
				{
					setTitle(account.getLogin());
				}
			}
			
			EditText statusText = (EditText) dialogView.findViewById(R.id.account_presence_status);
			statusText.setText(account.getPresenceText());
			
			
			int currentPresence = account.getPresence();
			
			//Select the current presence in the spinner
			Spinner spinnerPresence = (Spinner) dialogView.findViewById(R.id.account_presence);
			String[] presenceValues;
			
			if (account.getAccountType() == AccountType.FACEBOOK) {
				presenceValues = getContext().getResources().getStringArray(R.array.xmpp_presence_values_fb);
			} else {
				presenceValues = getContext().getResources().getStringArray(R.array.xmpp_presence_values);
			}
			
			// Starts at 0, so the first entry is selected when no value matches. For example, with
			// entries {"5","3"} and presence 3, the loop stops at i = 1.
			int index = 0;
			
			for (int i = 0; i < presenceValues.length; ++i) {
				
				String savedPresence = presenceValues[i];
				
				if (savedPresence.equals(String.valueOf(currentPresence))) {
					
					index = i;
					break;
				}
			}
			
			spinnerPresence.setSelection(index);
			
			EditText portField;
			EditText loginField = (EditText) dialogView.findViewById(R.id.account_username);
			if (loginField != null) {
				loginField.setText(account.getLogin());
			}
			
			EditText passwordField = (EditText) dialogView.findViewById(R.id.account_password);
			if (passwordField != null) {
				passwordField.setText(account.getPassword());
			}
			
			EditText hostField = (EditText) dialogView.findViewById(R.id.account_host);
			if (hostField != null) {
				hostField.setText(account.getHost());
			}
			
			portField = (EditText) dialogView.findViewById(R.id.account_port);
			// A port of 0 or less leaves the field empty.
			if (portField != null && account.getPort() > 0)
			{
				portField.setText(Integer.toString(account.getPort()));
			}
			
			CheckBox sslCheckbox = (CheckBox) dialogView.findViewById(R.id.account_ssl);
			if (sslCheckbox != null) {
				sslCheckbox.setChecked(account.isSslEnabled());
			}
			
			EditText serviceField = (EditText) dialogView.findViewById(R.id.account_service);
			if (serviceField != null) {
				serviceField.setText(account.getServiceName());
			}
		}
		
		// The view and buttons are set before super.onCreate, which builds the dialog's content
		// from them.
		setView(dialogView);
		
		setInverseBackgroundForced(true);
		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.settings_key_accountdetails_save), buttonListener);
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.settings_key_accountdetails_cancel), buttonListener);
		
		super.onCreate(savedInstanceState);
	}

}
