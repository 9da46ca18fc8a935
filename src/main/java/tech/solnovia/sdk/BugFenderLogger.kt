/*
 * Kermit log writer that forwards each entry to Bugfender, adding the throwable's toString on a
 * new line when there is one.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import com.bugfender.sdk.Bugfender

class BugFenderLogger : LogWriter() {
    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        val msg = message + if (throwable == null) "" else ("\n" + throwable.toString())
        // Only Warn and Error keep their own level; Verbose, Debug, Info and Assert all go to
        // Bugfender at debug level.
        when (severity) {
            Severity.Verbose -> Bugfender.d(tag, msg)
            Severity.Debug -> Bugfender.d(tag, msg)
            Severity.Info -> Bugfender.d(tag, msg)
            Severity.Warn -> Bugfender.w(tag, msg)
            Severity.Error -> Bugfender.e(tag, msg)
            Severity.Assert -> Bugfender.d(tag, msg)
        }
    }
}
