package com.dalratix.docv.capturesdk.common.network.model.stepup

import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType

/**
 * Reply to an image upload: the document it was added to and the image's reference.
 */
data class UploadResult(
    val documentId: String,
    val referenceId: String
) {
    var scanType: ScanType? = null
}
