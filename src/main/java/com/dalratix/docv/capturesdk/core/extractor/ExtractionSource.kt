package com.dalratix.docv.capturesdk.core.extractor

import android.location.Location
import com.dalratix.docv.capturesdk.core.processor.model.Output

/**
 * The capture an extraction reads, and where it was taken (stamped onto the extracted data).
 */
class ExtractionSource(
    @JvmField val capture: Output,
    @JvmField val location: Location? = null
)
