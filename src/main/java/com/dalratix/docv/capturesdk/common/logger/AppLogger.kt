/*
 * Sends tagged messages to Android's Log at info, debug or error level through logWithLevel. When
 * SILENCE_DEBUG_LOG is set, logWithLevel drops everything except errors. logDetailed adds a second
 * check on PRINT_DETAILED_LOG before it logs.
 */
package com.dalratix.docv.capturesdk.common.logger

import android.util.Log
import com.dalratix.docv.capturesdk.common.utils.PRINT_DETAILED_LOG
import com.dalratix.docv.capturesdk.common.utils.SILENCE_DEBUG_LOG

internal object AppLogger {

  fun logInfo(
    tag: String, msg: String
  ) = logWithLevel(tag, msg, LogLevel.LOG)

  @JvmStatic
  fun logDebug(
    tag: String, msg: String
  ) = logWithLevel(tag, msg)

  fun logWithLevel(tag: String, msg: String, level: LogLevel = LogLevel.DEBUG, e: Throwable? = null) {
    // Errors are still logged when debug logging is silenced
    if (SILENCE_DEBUG_LOG && level != LogLevel.ERROR) return
    when (level) {
      LogLevel.LOG -> Log.i(tag, msg)
      // If no throwable is given, the two-argument Log.e is used, so no stack trace is printed.
      LogLevel.ERROR -> e?.let { Log.e(tag, msg, it) } ?: Log.e(tag, msg)
      LogLevel.DEBUG -> Log.d(tag, msg)
    }
  }

  fun logDetailed(tag: String, msg: String) {
    if (PRINT_DETAILED_LOG) {
      logWithLevel(tag, msg)
    }
  }

  fun logError(tag: String, msg: String, e: Throwable? = null) {
    logWithLevel(tag, msg, LogLevel.ERROR, e)
  }

  fun logSuppressed(
    tag: String, msg: String
  ) {}

}
