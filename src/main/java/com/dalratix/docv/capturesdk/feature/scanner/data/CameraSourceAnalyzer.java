/*
 * Adapts a CameraSource to CameraX's ImageAnalysis.Analyzer, so every analysis frame goes straight
 * to source.analyzeFrame; this class does not close the ImageProxy itself.
 */
package com.dalratix.docv.capturesdk.feature.scanner.data;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

public final class CameraSourceAnalyzer implements ImageAnalysis.Analyzer {
    public final CameraSource source;

    public CameraSourceAnalyzer(CameraSource source) {
        this.source = source;
    }

    // Hands each frame over to the camera source's analyzer.
    @Override
    public final void analyze(final ImageProxy frame) {
        source.analyzeFrame(frame);
    }
}
