package com.dalratix.docv.capturesdk.feature.scanner.data

/**
 * The box the user aligns the document with, as fractions (0..1) of the frame's width and height.
 */
data class GuidingBox(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
