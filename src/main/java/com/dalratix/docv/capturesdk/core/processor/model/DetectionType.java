/*
 * Lists detection checks, each with a flag for mandatory manual capture and a weight. The nonzero
 * weights 0.3, 0.3 and 0.4 sum to 1.0, while CORNER and SELFIE weigh 0.
 */
package com.dalratix.docv.capturesdk.core.processor.model;

public enum DetectionType {
    CORNER(false, 0.0), BLUR(false, 0.3), GLARE(false, 0.3), BRIGHTNESS(true, 0.4), SELFIE(true, 0.0);

    public final boolean getManualCaptureMandatory() {
        return this.manualCaptureMandatory;
    }

    public final double getWeight() {
        return this.weight;
    }

    private final boolean manualCaptureMandatory;
    private final double weight;

    DetectionType(boolean manualCaptureMandatory, double weight) {
        this.manualCaptureMandatory = manualCaptureMandatory;
        this.weight = weight;
    }
}
