/*
 * Contract for turning a Bitmap of a given CaptureType into an IResult, where process may throw
 * IOException, plus a release method.
 */
package com.dalratix.docv.capturesdk.core.processor.interfaces;

import android.graphics.Bitmap;

import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType;
import com.dalratix.docv.capturesdk.core.processor.model.IResult;

import java.io.IOException;

public interface ImageProcessor {
    IResult process(Bitmap picture, CaptureType type) throws IOException;

    void release();
}
