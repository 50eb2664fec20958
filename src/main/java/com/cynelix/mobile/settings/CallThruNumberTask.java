/*
 * Fetches the call-through numbers with a CallThru activation request while a progress dialog is
 * shown. It then loads the parsed numbers into the settings_key_callthru_number list preference of
 * SettingsActivity. onPreExecute shows the dialog. onPostExecute passes the result to
 * handleResult, which runs the base handling before dismissing the dialog.
 */
package com.cynelix.mobile.settings;

import android.app.ProgressDialog;
import android.preference.ListPreference;

import com.cynelix.mobile.R;
import com.cynelix.mobile.activation.ActivationRequest;
import com.cynelix.mobile.activation.ActivationResult;
import com.cynelix.mobile.activation.ActivationStatus;
import com.cynelix.mobile.activation.ActivationTask;
import com.cynelix.mobile.activation.NumberList;
import com.cynelix.mobile.activation.NumberListParser;
import com.cynelix.mobile.activation.RequestType;

final class CallThruNumberTask extends ActivationTask {
    private ProgressDialog progressDialog = null;
    final SettingsActivity activity;

    CallThruNumberTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result object is cast to ActivationResult, so a result of any other type throws
        // here.
        handleResult((ActivationResult)result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, this.activity.getText(R.string.callthruget_title), this.activity.getText(R.string.callthruget_message));
    }

    @Override
    protected final void handleResult(ActivationResult result) {
        super.handleResult(result);
        // progressDialog is set only in onPreExecute, so this relies on onPreExecute having run
        // first.
        progressDialog.dismiss();
    }

    @Override
    public final RequestType getRequestType() {
        return ActivationRequest.CallThru;
    }

    @Override
    public final void onResult(ActivationResult result) {
        if (ActivationStatus.OK.equals(result.getStatus())) {
            String[] numbers = result.getData();
            ListPreference callbackPreference = (ListPreference)this.activity.getPreferenceScreen().findPreference("settings_key_callthru_number");
            // Only numbers[0] is parsed into entries and values. An empty array, or a status other
            // than OK, leaves the preference's choices as they were.
            if (numbers.length > 0) {
                NumberListParser ca = new NumberListParser();
                NumberList res = ca.parse(numbers[0]);
                callbackPreference.setEntries(res.entries);
                callbackPreference.setEntryValues(res.values);
            }
        }

    }
}
