/*
 * Bundles the repository, coroutine scope and status request for UpdateDocUploadStatusCoroutine,
 * which reads only the repository and the request.
 */
package com.dalratix.docv.capturesdk.common.upload

import com.dalratix.docv.capturesdk.common.network.model.stepup.UpdateStatusRequest
import com.dalratix.docv.capturesdk.common.network.repository.StepUpRepository
import kotlinx.coroutines.CoroutineScope

internal class UpdateStatusParams(
    val repository: StepUpRepository,
    val scope: CoroutineScope,
    val request: UpdateStatusRequest
)
