package com.dalratix.docv.capturesdk.core.extractor

import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData

/**
 * Receives the result of the extraction that follows a capture.
 */
interface ExtractionListener {
    fun onResult(finalOutputProcessData: FinalOutputProcessData)
}
