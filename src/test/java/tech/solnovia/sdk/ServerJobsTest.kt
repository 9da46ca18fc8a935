package tech.solnovia.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.SdkHost
import tech.solnovia.SdkHost.CLIENT
import tech.solnovia.server.LocationCheckServer

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private var server = LocationCheckServer(setOf(CLIENT)).start()
    private lateinit var sdk: XpointSdk

    @Before
    fun startSdk() {
        sdk = SdkHost.restart()
    }

    @After
    fun stopServer() = server.close()

    @Test
    fun initWithAnAppConfigurationProviderAppliesItsClientAndUser() {
        sdk.init(CredentialProvider("key", object : AppConfigurationProvider {
            override val client = CLIENT
            override val gameUrl: String? = null
            override var customData: String? = null
            override var userId: String? = "user-1"
            override fun destroy() {}
        }))

        assertEquals(CLIENT, sdk.appStatus.session.client)
        assertEquals("user-1", sdk.appStatus.session.userId)
    }

    @Test
    fun loginWithUnknownKeyIsRefusedAndLogoutClears() {
        sdk.login("user-2", CLIENT)

        assertThrows(ClientNotFoundException::class.java) { sdk.login("user-2", "stranger") }
        assertEquals(CLIENT, sdk.appStatus.session.client)

        sdk.logout()
        assertFalse(sdk.appStatus.isLoggedIn)
        assertEquals(null, sdk.appStatus.session.client)
        assertEquals(SdkState.SLEEP_CONNECTED, sdk.sdkStateFlow.value)
    }

    @Test
    fun isClientKeyValidAsksTheServerForTheEnvironmentsKey() {
        assertTrue(sdk.isClientKeyValid(CLIENT))
        assertTrue(sdk.isClientKeyValid("QA_$CLIENT"))
        assertFalse(sdk.isClientKeyValid("stranger"))
        assertEquals("https://qa-api.service.example", sdk.host("qa_$CLIENT"))
        assertEquals("https://api.service.example", sdk.host(CLIENT))
    }

    @Test
    fun lostServerIsReportedAndReconnectRecovers() {
        val statuses = mutableListOf<Boolean>()
        sdk.connectionStatusCallback { synchronized(statuses) { statuses += it } }
        SdkHost.waitFor { sdk.sdkStateFlow.value == SdkState.SLEEP_CONNECTED }
        sdk.login("user-3", CLIENT)
        server.close()

        assertFalse(sdk.isClientKeyValid(CLIENT))
        assertEquals(SdkState.LOGGED_ERROR, sdk.sdkStateFlow.value)

        server = LocationCheckServer(setOf(CLIENT)).start()
        sdk.reconnect()
        SdkHost.waitFor { sdk.sdkStateFlow.value == SdkState.LOGGED_CONNECTED }
        assertEquals(listOf(false, true), synchronized(statuses) { statuses.toList() })
    }

    @Test
    fun availableJurisdictionAreasFollowTheBrand() {
        assertEquals(listOf("NJ", "PA"), sdk.availableJurisdictionAreas(CLIENT).map { it.id })
        assertEquals(listOf("NJ", "PA", "NV"), sdk.availableJurisdictionAreas(CLIENT, "desert").map { it.id })
        assertThrows(XpointSdkException::class.java) { sdk.availableJurisdictionAreas("stranger") }
    }

    @Test
    fun suitableJurisdictionAreaIsTheOneAroundTheNewestLocation() {
        SdkHost.deliverLocation(39.3643, -74.4229)

        val areas = sdk.suitableJurisdictionArea(CLIENT, null)!!

        assertEquals(XpointSdkApi.JurisdictionArea("NJ", "New Jersey"), areas.preferableArea)
        assertEquals(listOf("NJ"), areas.candidateAreas.map { it.id })
    }

    @Test
    fun updatedUserAgentGoesWithTheCalls() {
        sdk.updateUserAgent("HostApp/2.1")

        sdk.availableJurisdictionAreas(CLIENT)

        val userAgent = server.userAgent("jurisdictionAreaDictionary")!!
        assertTrue(userAgent, userAgent.startsWith("xpoint-sdk-web/4.0.1 ") && userAgent.endsWith(" HostApp/2.1"))
    }

    @Test
    fun availableGameTypesAreThoseOfTheArea() {
        assertEquals(
            listOf(GameType.SPORTS, GameType.LOTTERY),
            sdk.availableGameTypes(CLIENT, null, XpointSdkApi.JurisdictionArea("PA", "Pennsylvania"))
        )
    }
}
