package tech.solnovia.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import co.touchlab.kermit.Logger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import tech.solnovia.AtomicReference
import tech.solnovia.data.AppItemsProvider
import tech.solnovia.data.CellInfoCapturer
import tech.solnovia.data.DeviceItemProvider
import tech.solnovia.data.WifiInfoCapturer
import tech.solnovia.dto.DeviceInfo
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.MetricType

internal class AndroidEnvironment(
    private val aaidProvider: AaidProvider,
    name: String,
    private val appContext: Context,
    private val permissionChecker: PermissionChecker,
    private val safetyNetStatusProvider: SafetyNetStatusProvider,
    private val deviceIdProvider: () -> String,
    currentTimeMillis: () -> Long
) : Environment(
    name,
    io.michaelrocks.paranoid.a.a(8512999163793136919L),
    io.michaelrocks.paranoid.a.a(8512999266872352023L),
    currentTimeMillis
) {
    /**
     * The service lookup may return null, and the null is handed on to the capturers.
     */
    private val wifiManager: WifiManager? by lazy { ContextCompat.getSystemService(appContext, WifiManager::class.java) }

    private val telephonyManager: TelephonyManager? by lazy { ContextCompat.getSystemService(appContext, TelephonyManager::class.java) }

    private val connectivityManager: ConnectivityManager? by lazy { ContextCompat.getSystemService(appContext, ConnectivityManager::class.java) }

    private val cellInfoCapturer: CellInfoCapturer by lazy { CellInfoCapturer(telephonyManager, permissionChecker) }

    private val wifiInfoCapturer: WifiInfoCapturer by lazy { WifiInfoCapturer(wifiManager, permissionChecker) }

    private val appItemsProvider: AppItemsProvider by lazy { AppItemsProvider(appContext) }

    private val deviceItemProvider: DeviceItemProvider by lazy { DeviceItemProvider(appContext, aaidProvider, safetyNetStatusProvider, connectivityManager) }

    private val prevGps = AtomicReference<Set<GpsItem>>(setOf())

    companion object {
        private val logger = Logger.withTag("AndroidEnvironment")
    }

    // Блокирует вызывающий поток, пока ждет обновления GPS
    private fun waitSoonExpectedGps(gpsRepo: InMemoryRepo<GpsItem>) {
        var now = currentTimeMillis()
        val latestItemTimestamp = gpsRepo.newestItemTimestamp()
        // Assumes a GPS fix roughly every 10 s after the newest stored one.
        val nextGpsExpected = latestItemTimestamp + 10.seconds.inWholeMilliseconds
        val remaining = nextGpsExpected - now
        // An overdue fix (remaining of zero or less) or one 3 s or more away is not waited for.
        if (remaining > 0 && remaining < 3.seconds.inWholeMilliseconds) {  // ждем, только если до следующего GPS осталось меньше 3 сек
            logger.i(
                io.michaelrocks.paranoid.a.a(8512999382836469015L) + remaining + io.michaelrocks.paranoid.a.a(8512999541750258967L)
            )
            runBlocking {
                // Polls every 200 ms until a newer GPS timestamp appears or 500 ms past the
                // expected time pass. With the newest fix at 0 and now at 8000, the wait ends by
                // 10500 at the latest.
                while (gpsRepo.newestItemTimestamp() == latestItemTimestamp && nextGpsExpected + 500 > now) {
                    delay(200)
                    now = currentTimeMillis()
                }
            }
        }
    }

    override fun actualizeGps(timeout: Duration, collector: MetricCollector) {
        // Returns without waiting while stored GPS is still fresh for the given timeout.
        if (!collectedData.getGpsItemsRepo().isOutdated(currentTimeMillis(), timeout)) {
            logger.i { io.michaelrocks.paranoid.a.a(8512997596130073879L) }
            return
        }
        val currentGps = run {
            // An empty set means no location has been received yet.
            var set = prevGps.value
            if (set.isEmpty()) {
                val duration = measureTimedValue {
                    runBlocking {
                        // ждем появления координат до 12 секунд
                        val res = withTimeoutOrNull(12_000) {
                            // Rereads prevGps every 200 ms. If nothing arrives within 12 s, the
                            // empty set is passed on to update.
                            while (set.isEmpty()) {
                                delay(200)
                                set = prevGps.value
                            }
                            logger.i { io.michaelrocks.paranoid.a.a(8512986502229548311L) }
                            set
                        }
                        if (res == null) {
                            logger.i { io.michaelrocks.paranoid.a.a(8512985905229094167L) }
                        }
                    }
                }.duration
                logger.i { io.michaelrocks.paranoid.a.a(8512997742158961943L) + duration }
            }
            set
        }
        collectedData.update(gpsItems = currentGps)
    }

    override val adId
        get() = runBlocking {
            withContext(Dispatchers.IO) {
                aaidProvider.getAaid()
            }
        }

    override val deviceInfo get() = DeviceInfo(
        Build.BRAND,
        Build.MODEL,
        Build.VERSION.RELEASE,
        Build.VERSION.SDK_INT
    )

    override fun init() {
        wifiInfoCapturer.startScan()
    }

    override fun osVersion(): String = Build.VERSION.RELEASE

    override fun serialNumber(): String = deviceIdProvider.invoke()

    override fun updateCoordinateInfo(workPeriod: Duration, metricCollector: MetricCollector) {
        val startTime = currentTimeMillis()
        var now = startTime
        val wifiRepo = collectedData.getWiFiItemsRepo()
        val gpsRepo = collectedData.getGpsItemsRepo()
        val wifiOutdated = wifiRepo.isOutdated(startTime, workPeriod)
        // The scan starts before any waiting so its results can arrive during the wait.
        if (wifiOutdated) wifiInfoCapturer.startScan()

        // если GPS вот-вот обновится, сначала дождемся его
        if (workPeriod == 10.seconds)
            waitSoonExpectedGps(gpsRepo)

        val gpsOutdated = gpsRepo.isOutdated(startTime, workPeriod)
        if (gpsOutdated || wifiOutdated) {
            // ждем обновления, но не дольше 12 секунд
            runBlocking {
                withTimeoutOrNull(12_000) {
                    var i = 0
                    // The first phase is capped at 10 polls of 200 ms, about 2 s, even if the
                    // timeout has time left.
                    while ((gpsRepo.isOutdated(now, workPeriod) || wifiRepo.isOutdated(now, workPeriod)) && i < 10) {
                        delay(200)
                        i++
                        now = currentTimeMillis()
                    } // до 2 секунд ждем, пока обновятся оба источника
                    // дальше ждем, пока не обновится хотя бы один
                    while (gpsRepo.isOutdated(now, workPeriod) && wifiRepo.isOutdated(now, workPeriod)) {
                        delay(200)
                        now = currentTimeMillis()
                    }
                }
            }
        }
        // A metric is recorded only for a source that was outdated at the start and became fresh.
        // Its time is counted from startTime, so any GPS wait above is included.
        if (wifiOutdated && !wifiRepo.isOutdated(now, workPeriod))
            metricCollector.measureDurationTillNow(MetricType.WIFI_COLLECTION_TIME, startTime)
        if (gpsOutdated && !gpsRepo.isOutdated(now, workPeriod))
            metricCollector.measureDurationTillNow(MetricType.GPS_COLLECTION_TIME, startTime)

        val wiFiItems = wifiInfoCapturer.getWiFiItems()
        val cell = runBlocking { metricCollector.measureTime(MetricType.CELL_COLLECTION_TIME) { cellInfoCapturer.getCellItems() } }

        collectedData.update(wiFiItems = wiFiItems, cellItems = cell)
    }

    override fun updateDeviceInfo(collectApps: Boolean, metricCollector: MetricCollector) {
        // appItems stays null when apps are not collected.
        val appItems = if (collectApps) metricCollector.measureTimeA(MetricType.APP_COLLECTION_TIME) { appItemsProvider.appItems } else null
        val device = runBlocking(Dispatchers.IO) {
            metricCollector.measureTime(MetricType.DEVICEINFO_COLLECTION_TIME) { deviceItemProvider.getDeviceItem() }
        }

        collectedData.update(appItems = appItems, deviceItems = setOf(device))
    }

    internal fun updateGps(networkLocation: Set<GpsItem>) {
        // prevGps is set before the update so a caller polling in actualizeGps sees the new set.
        prevGps.value = networkLocation
        collectedData.update(gpsItems = networkLocation)
        // A null callback means no send is scheduled.
        scheduleSendCallbackRef.value?.invoke()
    }

    fun updateWifi() {
        val wiFiItems = wifiInfoCapturer.getWiFiItems()
        collectedData.update(wiFiItems = wiFiItems)
        scheduleSendCallbackRef.value?.invoke()
    }
}
