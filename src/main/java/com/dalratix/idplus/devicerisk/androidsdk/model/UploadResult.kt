package com.dalratix.idplus.devicerisk.androidsdk.model

import org.json.JSONObject
import java.io.Serializable

class UploadResult(
    var referenceId: String? = null,
    var uuid: String? = null
): Serializable {
    /**
     * Reads referenceId and uuid from the server's JSON reply; a field it lacks stays null.
     */
    constructor(body: String?) : this() {
        body?.let { JSONObject(it) }?.let {
            referenceId = it.optString("referenceId", null)
            uuid = it.optString("uuid", null)
        }
    }

    /**
     * Unset fields print as the text null, e.g. { referenceId = null, uuid = abc }.
     */
    override fun toString(): String {
        return "{ referenceId = $referenceId, uuid = $uuid }"
    }
}
