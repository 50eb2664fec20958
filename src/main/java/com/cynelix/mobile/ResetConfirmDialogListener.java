package com.cynelix.mobile;

import android.content.DialogInterface;

/**
 * Dialog listener implementation that resets the account. 
 *
 */
final class ResetConfirmDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Resets for any button index, so attach this only to the confirming button.
		VippieApplication.resetAccount();
	}

}
