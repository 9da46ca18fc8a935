package tech.solnovia.sdk

import co.touchlab.kermit.Severity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import tech.solnovia.SdkHost
import tech.solnovia.SdkHost.CLIENT
import tech.solnovia.server.LocationCheckServer

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private val sdk = SdkHost.restart()

    @After
    fun restoreSeverity() = XpointSdk.setLoggingSeverity(Severity.Verbose)

    @Test
    fun warningsReachTheCallbackAndBugfenderDownToTheSetSeverity() {
        val lines = mutableListOf<String>()
        sdk.loggingCallback(Severity.Warn) { synchronized(lines) { lines += it } }
        LocationCheckServer(setOf(CLIENT)).start().close()

        sdk.isClientKeyValid(CLIENT)
        assertTrue(synchronized(lines) { lines.any { it.startsWith("ping error") } })
        assertTrue(ShadowLog.getLogsForTag("Pinger").any { it.msg.startsWith("ping error") })

        XpointSdk.setLoggingSeverity(Severity.Error)
        synchronized(lines) { lines.clear() }
        sdk.isClientKeyValid(CLIENT)
        assertFalse(synchronized(lines) { lines.any { it.startsWith("ping error") } })
    }
}
