package com.dalratix.docv.capturesdk.core.processor.model

/** When a picture was taken and how far the camera had turned it (degrees, already undone). */
data class CaptureMetadata(val timestamp: Long, val rotationDegrees: Int)
