/*
 * Turns a tap in a contact's number dialog into handling of that number: the tapped index picks a
 * Uri, which goes with the stored selection to the application before the dialog closes.
 */
package com.cynelix.mobile;

import android.content.Context;
import android.content.DialogInterface;

import com.cynelix.mobile.contacts.ContactPhoneNumbers;
import com.jalvatra.util.Uri;

/**
 * Listener implementation for contact number selection dialog.
 *
 */
final class ContactUriDialogListener implements DialogInterface.OnClickListener
{
	final ContactPhoneNumbers uriProvider;
	final Context context;
	final int selection;

	ContactUriDialogListener(ContactPhoneNumbers uriProvider, Context context, int selection)
	{
		this.uriProvider = uriProvider;
		this.context = context;
		this.selection = selection;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog's items must follow the order of getUris(), since which indexes that array
		// directly.
		Uri uri = uriProvider.getUris()[which];
		VippieApplication.handleNumber(context, uri, selection);
		dialog.dismiss();
	}
}
