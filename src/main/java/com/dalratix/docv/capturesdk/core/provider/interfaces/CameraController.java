/*
 * Contract for starting and stopping frame generation, switching analysis mode, and taking a
 * picture whose result is reported through the given CaptureCallback.
 */
package com.dalratix.docv.capturesdk.core.provider.interfaces;

import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType;
import com.dalratix.docv.capturesdk.feature.scanner.data.CropData;

public interface CameraController {

    void startGeneratingFrame();

    void stopGeneratingFrame();

    void toggleAnalysisMode(boolean enable);

    void takePicture(CaptureType type, int instanceId, CropData cropData, CaptureCallback captureCallback);
}
