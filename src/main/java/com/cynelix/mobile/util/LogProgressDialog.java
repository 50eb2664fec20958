/*
 * Supplies one indeterminate, cancelable progress dialog for log collection. Cancelling it stops
 * the LogCollector through LogProgressCancelListener.
 */
package com.cynelix.mobile.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.cynelix.mobile.R;
import com.jalvatra.util.Logger;

final class LogProgressDialog implements DialogProvider {
  
  final LogCollector logCollector;
  
  private ProgressDialog progressDialog;
  
  LogProgressDialog(LogCollector logCollector) {
    this.logCollector = logCollector;
  }
  
  @Override
  public Dialog getDialog(Context context) {
    // The dialog is built only once, with the first caller's context, and later calls return it
    // whatever context they pass.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(context);
      progressDialog.setIndeterminate(true);
      progressDialog.setMessage(context.getString(R.string.log_progres_message));
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(new LogProgressCancelListener(this));
    }
    return progressDialog;
  }
  
  /**
   * Does nothing before getDialog has run. A failure to dismiss is logged and ignored.
   */
  public void dismissDialog() {
    if (progressDialog != null) {
      try {
        progressDialog.dismiss();
      } catch (Exception e) {
        Logger.warn("Dismissing log progress dialog failed");
      }
    }
  }
  
}
