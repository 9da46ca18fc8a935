package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import tech.solnovia.AtomicReference
import tech.solnovia.dto.AppItem
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.Item
import tech.solnovia.dto.PcAppItem
import tech.solnovia.dto.WiFiItem

/**
 * A container for user data collected by the XPoint SDK.
 */
class CollectedData(private val currentTimeMillis: () -> Long) {
    private val gpsItemsRepo = InMemoryRepo<GpsItem>()
    private val wiFiItemsRepo = InMemoryRepo<WiFiItem>()
    private val appItemsRepo = InMemoryRepo<AppItem>()
    private val cellItemsRepo = InMemoryRepo<CellItem>()
    private val pcAppItemsRepo = InMemoryRepo<PcAppItem>()
    private val deviceItemsRepo = InMemoryRepo<DeviceItem>()

    /**
     * Starting one hour back makes isCollectedDuring(d) false for any d up to one hour until the
     * first non-silent update. For example, right after construction the elapsed time is 3,600,000
     * ms, so 30 minutes gives false and 2 hours gives true.
     */
    private val lastCollectTime = AtomicReference(currentTimeMillis() - 1.hours.inWholeMilliseconds)

    fun getGpsItemsRepo(): InMemoryRepo<GpsItem> {
        return gpsItemsRepo
    }

    fun getWiFiItemsRepo(): InMemoryRepo<WiFiItem> {
        return wiFiItemsRepo
    }

    fun getAppItemsRepo(): InMemoryRepo<AppItem> {
        return appItemsRepo
    }

    fun getCellItemsRepo(): InMemoryRepo<CellItem> {
        return cellItemsRepo
    }

    fun getPcAppItemsRepo(): InMemoryRepo<PcAppItem> {
        return pcAppItemsRepo
    }

    fun getDeviceItemsRepo(): InMemoryRepo<DeviceItem> {
        return deviceItemsRepo
    }

    /**
     * Checks if user data was collected during a specified duration before the current time.
     *
     * @param duration The duration to check within, from the current time backwards.
     * @return `true` if any data was collected within the specified duration, `false` otherwise.
     */
    fun isCollectedDuring(duration: Duration): Boolean {
        // The comparison is strict, so elapsed time exactly equal to the duration counts as not
        // collected.
        return currentTimeMillis() - lastCollectTime.value < duration.inWholeMilliseconds
    }

    /**
     * Updates the existing collected data with the given item sets; `null` sets are skipped.
     *
     * @param gpsItems A set of new `GpsItem` objects to add.
     * @param wiFiItems A set of new `WiFiItem` objects to replace old wifi list.
     * @param cellItems A set of new `CellItem` objects to add.
     * @param appItems A set of new `AppItem` objects to replace old app list.
     * @param pcAppItems A set of new `PcAppItem` objects to replace old pc app list.
     * @param deviceItems A set of new `DeviceItem` objects to replace old device list.
     * @param silent If `true`, the last collect time is not updated.
     */
    fun update(
        gpsItems: Set<GpsItem>? = null,
        wiFiItems: Set<WiFiItem>? = null,
        cellItems: Set<CellItem>? = null,
        appItems: Set<AppItem>? = null,
        pcAppItems: Set<PcAppItem>? = null,
        deviceItems: Set<DeviceItem>? = null,
        silent: Boolean = false,
    ) {
        val updated = mutableListOf<CollectedDataType>()
        // One timestamp is shared by every repository touched in this call, so they all record the
        // same collect time.
        val collectTime = currentTimeMillis()

        // GPS and cell items accumulate across calls, while the remaining types below overwrite
        // the previous set. The log lists types in this call order.
        appendIfNotEmpty(gpsItemsRepo, gpsItems, updated, CollectedDataType.GPS, silent, collectTime)
        appendIfNotEmpty(cellItemsRepo, cellItems, updated, CollectedDataType.CELL, silent, collectTime)
        replaceIfNotEmpty(wiFiItemsRepo, wiFiItems, updated, CollectedDataType.WIFI, silent, collectTime)
        replaceIfNotEmpty(appItemsRepo, appItems, updated, CollectedDataType.APP, silent, collectTime)
        replaceIfNotEmpty(pcAppItemsRepo, pcAppItems, updated, CollectedDataType.PC_APP, silent, collectTime)
        replaceIfNotEmpty(deviceItemsRepo, deviceItems, updated, CollectedDataType.DEVICE, silent, collectTime)

        logger.d(
            "Collected data updated: ${updated.joinToString(", ")}  silent=$silent"
        )
    }

    private fun <T: Item> appendIfNotEmpty(
        repository: Repository<T>,
        items: Set<T>?,
        updated: MutableList<CollectedDataType>,
        type: CollectedDataType,
        silent: Boolean = false,
        collectTime: Long,
    ) {
        // Only a null set is skipped. An empty set still reaches append, despite the name.
        items
            ?.let { repository.append(it, collectTime) }
            ?.also {
                // Silent updates still store items but leave isCollectedDuring unaffected.
                if (!silent) lastCollectTime.value = collectTime
                updated.add(type)
            }
    }

    private fun <T: Item> replaceIfNotEmpty(
        repository: Repository<T>,
        items: Set<T>?,
        updated: MutableList<CollectedDataType>,
        type: CollectedDataType,
        silent: Boolean = false,
        collectTime: Long,
    ) {
        // Only a null set is skipped. An empty set still replaces the stored set.
        items
            ?.let { repository.replace(it, collectTime) }
            ?.also {
                if (!silent) lastCollectTime.value = collectTime
                updated.add(type)
            }
    }

    companion object {
        private val logger = Logger.withTag("CollectedData")
    }
}
