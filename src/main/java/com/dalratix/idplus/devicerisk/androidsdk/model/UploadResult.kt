package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class UploadResult(
    var referenceId: String? = null,
    var uuid: String? = null
): Serializable {
    /**
     * Unset fields print as the text null, e.g. { referenceId = null, uuid = abc }.
     */
    override fun toString(): String {
        return "{ referenceId = $referenceId, uuid = $uuid }"
    }
}
