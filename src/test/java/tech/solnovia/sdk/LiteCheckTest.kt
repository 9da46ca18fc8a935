package tech.solnovia.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.SdkHost
import tech.solnovia.SdkHost.CLIENT
import tech.solnovia.server.LocationCheckServer

@RunWith(RobolectricTestRunner::class)
class LiteCheckTest {
    private val server = LocationCheckServer(setOf(CLIENT)).start()
    private val sdk = SdkHost.restart()

    @After
    fun stop() = server.close()

    @Test
    fun liteCheckReusesAnAllowedVerdictUnlessForced() {
        sdk.login("lite", CLIENT)
        SdkHost.deliverLocation(39.3643, -74.4229)

        val first = sdk.liteCheck()
        val again = sdk.liteCheck()
        val forced = sdk.liteCheck(true)

        assertEquals(CheckResponseStatus.ALLOWED, first.status)
        assertEquals(first.requestId, again.requestId)
        assertEquals(CheckResponseStatus.ALLOWED, forced.status)
        assertNotEquals(first.requestId, forced.requestId)
    }

    @Test(timeout = 90_000)
    fun withoutALocationNoAreaIsSuitableAndTheCheckWaits() {
        sdk.login("nowhere", CLIENT)

        assertNull(sdk.suitableJurisdictionArea(CLIENT, null))
        assertEquals(CheckResponseStatus.WAITING, sdk.liteCheck().status)
    }

    @Test(timeout = 90_000)
    fun anUnreachableServerDeniesTheLiteCheck() {
        sdk.login("offline", CLIENT)
        SdkHost.deliverLocation(39.3643, -74.4229)
        server.close()

        val result = sdk.liteCheck()

        assertEquals(CheckResponseStatus.DENIED, result.status)
        assertEquals(listOf(4000), result.errors!!.map { it.code })
    }
}
