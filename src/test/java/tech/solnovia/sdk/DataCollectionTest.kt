package tech.solnovia.sdk

import android.content.Intent
import android.net.wifi.WifiManager
import io.michaelrocks.paranoid.a
import kotlinx.serialization.json.boolean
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import tech.solnovia.SdkHost
import tech.solnovia.SdkHost.CLIENT
import tech.solnovia.data.WifiScanReceiver
import tech.solnovia.dto.PcAppItem
import tech.solnovia.server.LocationCheckServer

@RunWith(RobolectricTestRunner::class)
class DataCollectionTest {
    private val server = LocationCheckServer(setOf(CLIENT)).start()
    private val sdk = SdkHost.restart()

    @After
    fun stop() = server.close()

    private fun rows(call: String) = server.stored(sdk.deviceId(), call).map { it.jsonObject }

    @Test
    fun wageringUploadsEveryKindOfCollectedData() {
        sdk.login("collector", CLIENT)
        SdkHost.deliverLocation(39.3643, -74.4229)
        sdk.wageringStart()

        SdkHost.waitFor(60) { rows("app").isNotEmpty() && rows("metrics").isNotEmpty() }

        assertEquals(39364300, rows("gps").first().getValue("latitudeE6").jsonPrimitive.int)
        assertEquals("00:11:22:33:44:55", rows("wifi").first().getValue("bssid").jsonPrimitive.content)
        assertEquals(7001, rows("cells").first().getValue("cid").jsonPrimitive.int)
        val device = rows("deviceinfo").first()
        assertTrue(device.getValue("adId").jsonPrimitive.content.isNotEmpty())
        assertTrue(device.getValue("checks").jsonPrimitive.content.endsWith(";"))
        assertFalse(device.getValue("hasUsbConnection").jsonPrimitive.boolean)
        assertFalse(device.getValue("vpnConnected").jsonPrimitive.boolean)
        assertFalse(device.getValue("mockLocationEnabled").jsonPrimitive.boolean)
        assertTrue(device.getValue("jwsResult").jsonPrimitive.content.isNotEmpty())
    }

    @Test
    fun pcAppsSortByLaunchesThenPathInAnyStartingOrder() {
        val apps = listOf(PcAppItem("", "a", "c", launched = 5), PcAppItem("", "b", "b"), PcAppItem("", "c", "a", launched = 2))

        assertEquals(listOf("a", "c", "b"), apps.sorted().map { it.name })
        assertEquals(listOf("a", "c", "b"), apps.reversed().sorted().map { it.name })
    }

    @Test
    fun wifiScanResultsRefreshTheWifiData() {
        val services = XpointSdkServices.getInstance()
        shadowOf(services.appContext.getSystemService(WifiManager::class.java)).setScanResults(
            listOf(ShadowScanResult.newInstance("cafe", "66:77:88:99:aa:bb", "[ESS]", -70, 5180))
        )

        WifiScanReceiver().onReceive(services.appContext, Intent(a.a(8512991248168410391L)))

        val wifi = services.androidEnvironment.collectedData.getWiFiItemsRepo().getItems(0)!!
        assertEquals(listOf("66:77:88:99:aa:bb"), wifi.map { it.bssid })
    }
}
