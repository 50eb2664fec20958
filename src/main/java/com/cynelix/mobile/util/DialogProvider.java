/*
 * Builds a dialog for the given context when asked.
 */
package com.cynelix.mobile.util;

import android.app.Dialog;
import android.content.Context;

public interface DialogProvider {
  Dialog getDialog(Context context);
}
