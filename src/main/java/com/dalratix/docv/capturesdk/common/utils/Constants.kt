package com.dalratix.docv.capturesdk.common.utils

/** Logs AppLogger.logDetailed messages and makes debug images of the frame checks. */
const val PRINT_DETAILED_LOG = false

/** Drops every log but errors. */
const val SILENCE_DEBUG_LOG = false

/** Passport failures to read the MRZ in a row, after which the next one lets the user continue without it. */
const val MRZ_BYPASS_AFTER_FAILURES = 2
