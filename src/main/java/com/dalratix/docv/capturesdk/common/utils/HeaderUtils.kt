package com.dalratix.docv.capturesdk.common.utils

import com.dalratix.docv.capturesdk.common.session.PrimaryHeaderData
import com.dalratix.docv.capturesdk.common.session.StepHeaderData

/**
 * The session's header data as request headers; none before the session starts.
 */
internal object HeaderUtils {

    fun getPrimaryHeader(data: PrimaryHeaderData?): Map<String, String> =
        data?.let { mapOf("Authorization" to "Bearer ${it.token}") }.orEmpty()

    fun getStepHeader(data: StepHeaderData?): Map<String, String> =
        data?.let { mapOf("X-Dalratix-Event-Id" to it.eventId) }.orEmpty()
}
