/*
 * Receives camera output per instance id: onPictureCaptured brings a picture, its CaptureMetadata
 * and a thumbnail, and onFrameReady brings one ImageProxy frame.
 */
package com.dalratix.docv.capturesdk.core.provider.interfaces;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetadata;

public interface CaptureCallback {
    void onPictureCaptured(int instanceId, Bitmap picture, CaptureMetadata metadata, Bitmap thumbnail);

    void onFrameReady(int instanceId, ImageProxy image);
}
