/*
 * Forwards Kermit log entries to one string callback, ignoring severity and tag.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity

class CommonSdkLoggingCallback(
    private val callback: (String) -> Unit,
) : LogWriter() {

    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        val throwableAddition = throwable?.stackTraceToString()
        // A null throwable adds nothing; otherwise its stack trace follows the message after a
        // newline.
        val composedDescription = listOfNotNull(message, throwableAddition)
            .joinToString("\n")
        callback.invoke(composedDescription)
    }
}
