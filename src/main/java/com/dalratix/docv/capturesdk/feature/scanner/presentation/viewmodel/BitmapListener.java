/*
 * Callback with one method, onBitmap, that receives a Bitmap.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.viewmodel;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
