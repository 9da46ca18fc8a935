package com.dalratix.docv.capturesdk.core.processor.model

import com.dalratix.docv.capturesdk.common.analytics.model.Face
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData

/**
 * What the extraction after a capture found: the read data (barcode or MRZ), whether the read
 * succeeded, the faces, and how long the pipeline took in ms.
 */
data class FinalOutputProcessData(
    val data: ExtractedData?,
    var face: List<Face>?,
    val found: Boolean,
    var faceFound: Boolean,
    val isCardVertical: Boolean,
    val pipelineTime: Long
)
