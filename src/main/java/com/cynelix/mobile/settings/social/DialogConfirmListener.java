/*
 * Handles the edit dialog's buttons. On the positive button it writes the dialog's fields into its
 * account, then reports the account as edited or added depending on editMode. An exception thrown
 * while applying or reporting goes to onAccountError and does not escape the click.
 */
package com.cynelix.mobile.settings.social;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

    private final AccountEditDialog dialog;

    DialogConfirmListener(AccountEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Other buttons, or a dialog whose buttonListener is null, produce no callback at all.
        if (which == DialogInterface.BUTTON_POSITIVE && this.dialog.buttonListener != null)
            try {
                AccountEditDialog.applyChanges(this.dialog);
                if (dialog.editMode)
                    dialog.callback.onAccountEdited(dialog.account);
                else
                    dialog.callback.onAccountAdded(dialog.account);
            } catch (Exception e) {
                dialog.callback.onAccountError(e);
            }
    }
}
