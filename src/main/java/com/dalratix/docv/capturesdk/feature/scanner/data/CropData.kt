package com.dalratix.docv.capturesdk.feature.scanner.data

/** Where a picture's thumbnail is cut from: the guiding box the document was aligned with. */
data class CropData(val guidingBox: GuidingBox)
