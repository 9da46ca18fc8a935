/*
 * Runs at app startup through AndroidX App Startup: it starts Bugfender logging, routes Kermit
 * output to it, tags the device and then hands the application context to XpointSdk.use.
 */
package tech.solnovia.sdk.startup

import android.content.Context

import androidx.startup.Initializer

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity

import com.bugfender.sdk.Bugfender

import io.michaelrocks.paranoid.a

import tech.solnovia.sdk.BugFenderLogger
import tech.solnovia.sdk.XpointSdk

internal class XpointSdkInternalInitializer : Initializer<Unit> {

    companion object {
        private val logger = Logger.withTag("XpointSdkInternalInitializer")
        private val BF_VERSION = a.a(8512983963903876375L)
    }

    override fun create(context: Context) {
        Bugfender.init(context, a.a(8512983306773880087L), false)
        Bugfender.c()
        // Verbose lets every Kermit level through to the writers, including the BugFenderLogger
        // added next.
        Logger.setMinSeverity(Severity.Verbose)
        Logger.addLogWriter(BugFenderLogger())
        Bugfender.setDeviceString(a.a(8512983439917866263L), a.a(8512983525817212183L))

        XpointSdk.use(context.applicationContext)

        logger.d { a.a(8512983658961198359L) }
    }

    /**
     * An empty list means App Startup runs this without waiting on any other initializer.
     */
    override fun dependencies() = listOf<Class<Initializer<Unit>>>()
}
