package com.dalratix.docv.capturesdk.feature.scanner.data;

import android.util.Size;

import androidx.camera.core.m0;
import androidx.camera.core.n0;
import androidx.camera.core.o1;

/**
 * Passes each camera frame to the given CameraSource and keeps no other state.
 */
public final class CameraSourceAnalyzer implements n0.a {
    public final CameraSource source;

    public CameraSourceAnalyzer(CameraSource source) {
        this.source = source;
    }

    @Override
    public Size a() {
        return m0.a(this);
    }

    // Hands each frame over to the camera source's analyzer.
    @Override
    public final void b(final o1 frame) {
        CameraSource$analyzer$2.analyzeFrame(source, frame);
    }
}
