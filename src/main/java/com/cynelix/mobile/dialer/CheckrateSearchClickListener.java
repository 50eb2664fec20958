/*
 * On a search click, copies the typed number into the activity's number field before calling
 * checkRate, so the check sees the current input.
 */
package com.cynelix.mobile.dialer;

import android.view.View;

final class CheckrateSearchClickListener implements View.OnClickListener {

    private final CheckrateActivity activity;

    CheckrateSearchClickListener(CheckrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.number = activity.numberInput.getText().toString();
        activity.checkRate();
    }
}
