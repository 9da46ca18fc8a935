package com.dalratix.docv.capturesdk.core.extractor.model

/**
 * A face found on a capture: faceMetric is its size (eye distance in pixels), rotation its in-plane
 * angle in degrees.
 */
class ExtractedFace(
    @JvmField val faceMetric: Float,
    val rotation: Float
) : ExtractedData()
