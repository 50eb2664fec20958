/*
 * Shows a long toast with the given message through the application context; being a Runnable, it
 * can be passed to runOnUiThread.
 */
package com.cynelix.mobile.settings.social;

import android.widget.Toast;

final class ToastTask implements Runnable {

    private final AccountsActivity activity;
    final String message;

    ToastTask(AccountsActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

}
