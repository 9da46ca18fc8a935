package com.dalratix.docv.capturesdk.common.utils

/**
 * Logs AppLogger.logDetailed messages and makes debug images of the frame checks (shown on the
 * preview); on when the system property [DETAILED_LOG_PROPERTY] is "true".
 */
val PRINT_DETAILED_LOG get() = System.getProperty(DETAILED_LOG_PROPERTY) == "true"

const val DETAILED_LOG_PROPERTY = "dalratix.docv.detailedLog"

/** Drops every log but errors. */
const val SILENCE_DEBUG_LOG = false

/** Passport failures to read the MRZ in a row, after which the next one lets the user continue without it. */
const val MRZ_BYPASS_AFTER_FAILURES = 2
