package tech.solnovia

import co.touchlab.kermit.Severity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.SdkHost.CLIENT
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.XpointSdk
import tech.solnovia.server.LocationCheckServer

/**
 * The location check as a host app uses it: the app starts from its manifest, the user logs in,
 * the device reports a location inside New Jersey, wagering starts, and the location then moves
 * outside every area. Each check result is printed as the stand-in server computed it.
 */
@RunWith(RobolectricTestRunner::class)
class SolnoviaExample {
    @Test
    fun locationCheck() {
        LocationCheckServer(setOf(CLIENT), checkIntervalSeconds = 5).start().use { server ->
            println("location-check server stand-in at ${server.url}")
            val sdk = SdkHost.start()
            XpointSdk.setLoggingSeverity(Severity.Warn)
            sdk.login("example-user", CLIENT)
            println("logged in: ${sdk.appStatus.isLoggedIn}, device ${sdk.deviceId()}")

            SdkHost.deliverLocation(39.3643, -74.4229)
            println("location delivered: Atlantic City, New Jersey")
            sdk.wageringStart()
            printUntil(sdk, CheckResponseStatus.ALLOWED)

            SdkHost.deliverLocation(41.8781, -87.6298)
            println("location delivered: Chicago, outside every area")
            printUntil(sdk, CheckResponseStatus.DENIED)
            sdk.wageringEnd()
        }
    }

    private fun printUntil(sdk: XpointSdk, status: CheckResponseStatus) {
        SdkHost.waitFor(120) {
            val result = sdk.checkResultFlow.value
            if (result != last) {
                println("check result: ${result.status} ${result.errorDescriptionWithCodes()}".trim())
                last = result
            }
            result.status == status
        }
    }

    private var last: CheckResult? = null
}
