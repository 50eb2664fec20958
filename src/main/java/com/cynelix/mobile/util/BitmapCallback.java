package com.cynelix.mobile.util;

import android.graphics.Bitmap;

/**
 * Told when an asynchronously loaded bitmap is ready.
 */
public interface BitmapCallback {
  void onBitmapLoaded(Bitmap bitmap);
}
