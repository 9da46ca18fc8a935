package com.dalratix.docv.capturesdk.core.extractor.model

/**
 * The barcode read from the back of a license: the text it encodes.
 */
class ExtractedBarcode(val text: String) : ExtractedData()
