package com.dalratix.docv.capturesdk.common.session

/** The host's credentials for the capture API. */
internal data class PrimaryHeaderData(val token: String)

/** The step-up event the capture runs for. */
internal data class StepHeaderData(val eventId: String)
