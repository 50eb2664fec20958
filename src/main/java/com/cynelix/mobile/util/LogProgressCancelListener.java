/*
 * Cancelling the log progress dialog calls cancel on the owning dialog's LogCollector.
 */
package com.cynelix.mobile.util;

import android.content.DialogInterface;

final class LogProgressCancelListener implements DialogInterface.OnCancelListener {
  
  final LogProgressDialog owner;
  
  LogProgressCancelListener(LogProgressDialog owner) {
    this.owner = owner;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    owner.logCollector.cancel();
  }
  
}
