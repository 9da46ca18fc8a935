/*
 * Exposes an UploadApiService as a public property and logs a debug line on construction.
 */
package com.dalratix.docv.capturesdk.common.network.repository

import com.dalratix.docv.capturesdk.common.logger.AppLogger
import com.dalratix.docv.capturesdk.common.network.transport.UploadApiService

class UploadRepository(val uploadApiService: UploadApiService) {
    /**
     * Runs once per instance, so each log line marks one repository.
     */
    init
    {
        AppLogger.logDebug("SDLT_UR", "UploadRepository init")
    }
}
