package tech.solnovia.sdk

import java.util.Base64
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.SdkHost
import tech.solnovia.SdkHost.CLIENT
import tech.solnovia.server.LocationCheckServer

@RunWith(RobolectricTestRunner::class)
class ImplicitSessionTest {
    private val server = LocationCheckServer(setOf(CLIENT), checkIntervalSeconds = 3).start()
    private val sdk = SdkHost.restart()

    @After
    fun stop() = server.close()

    private fun wagerInNewJersey(userId: String) {
        sdk.login(userId, CLIENT)
        SdkHost.deliverLocation(39.3643, -74.4229)
        sdk.wageringStart()
        SdkHost.waitFor { sdk.infoFlow.value.second == "Verification Complete" }
    }

    @Test
    fun wageringStartGivesPeriodicVerdictsUntilWageringEnd() {
        wagerInNewJersey("player")
        assertEquals(CheckResponseStatus.ALLOWED, sdk.checkResult().status)

        val (first, jwt) = sdk.checkResultWithJWT()
        assertTrue(Base64.getUrlDecoder().decode(jwt!!.split(".")[1]).decodeToString().contains("\"ALLOWED\""))
        assertTrue(sdk.appStatus.isActive)
        assertEquals(SdkState.ALLOWED, sdk.sdkStateFlow.value)
        SdkHost.waitFor { sdk.checkResult().requestId != first.requestId }
        assertEquals(CheckResponseStatus.ALLOWED, sdk.checkResultFlow.value.status)

        sdk.wageringEnd()
        assertEquals(SdkState.LOGGED_CONNECTED, sdk.sdkStateFlow.value)
        assertFalse(sdk.appStatus.isActive)
        assertEquals(CheckResponseStatus.NONE, sdk.checkResult().status)
    }

    @Test
    fun leavingTheAreasDeniesAndStopsWagering() {
        wagerInNewJersey("traveller")

        SdkHost.deliverLocation(41.8781, -87.6298)

        SdkHost.waitFor { sdk.sdkStateFlow.value == SdkState.DENIED }
        assertEquals(CheckResponseStatus.DENIED, sdk.checkResult().status)
        assertEquals(listOf(1003), sdk.checkResult().errors!!.map { it.code })
        SdkHost.waitFor { !sdk.appStatus.isActive }
    }

    @Test
    fun externalGpsGoesUpWithTheSessionData() {
        wagerInNewJersey("outside-app")

        sdk.setExternalGps(36.1699, -115.1398, 12.5, System.currentTimeMillis())

        val external = { server.stored(sdk.deviceId(), "gps").map { it.jsonObject }.filter { it["provider"]?.jsonPrimitive?.content == "external" } }
        SdkHost.waitFor { external().isNotEmpty() }
        assertEquals(36169900, external().single().getValue("latitudeE6").jsonPrimitive.int)
        assertEquals(12.5f, external().single().getValue("speed").jsonPrimitive.float)
        assertFalse(external().single().containsKey("accuracy"))
    }
}
