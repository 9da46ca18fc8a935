package com.dalratix.docv.capturesdk.core.extractor.model

import android.location.Location

/**
 * Data read from a capture (barcode, MRZ or face); location is where the capture was taken.
 */
open class ExtractedData {
    @JvmField
    var location: Location? = null
}
