package tech.solnovia.sdk

import kotlin.time.Duration.Companion.hours
import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.Item
import tech.solnovia.dto.Items
import tech.solnovia.uuid

/**
 * Uploads a session's collected data: the rows of each type stored since that type was last sent
 * for the session, with the advertising id filled in. Wi-Fi, cells and apps go in batches.
 */
internal class Sender(
    private val xpointApi: XpointApi,
    private val environment: Environment,
    private val currentTimeMillis: () -> Long,
    private val serverTime: (Long) -> Long,
) {
    suspend fun send(session: Session) = send(session, false)

    /**
     * With batteryInfo the device item, which carries the charging and USB state, is sent even when
     * it was sent before.
     */
    suspend fun send(session: Session, batteryInfo: Boolean) {
        val collectedData = environment.collectedData
        val adId = environment.adId ?: ""
        sendGps(session)
        val wifi = collectedData.getWiFiItemsRepo().getItems(session.lastSent(CollectedDataType.WIFI))
        sendBatches(session, CollectedDataType.WIFI, wifi?.map { it.copy(adId = adId) }) { xpointApi.wifi(session, it) }
        val cells = collectedData.getCellItemsRepo().getItems(session.lastSent(CollectedDataType.CELL))
        sendBatches(session, CollectedDataType.CELL, cells?.map { it.copy(adId = adId) }) { xpointApi.cells(session, it) }
        val pcApps = collectedData.getPcAppItemsRepo().getItems(session.lastSent(CollectedDataType.PC_APP))
        sendBatches(session, CollectedDataType.PC_APP, pcApps?.map { it.copy(adId = adId) }) { xpointApi.pcapp(session, it) }
        val sentAt = currentTimeMillis()
        val since = if (batteryInfo) 0L else session.lastSent(CollectedDataType.DEVICE)
        collectedData.getDeviceItemsRepo().getItems(since)?.takeIf { it.isNotEmpty() }?.let { rows ->
            xpointApi.deviceinfo(session, items(session, rows.map { it.copy(adId = adId) }.toSet()))
            session.lastSent(CollectedDataType.DEVICE, sentAt)
        }
    }

    /**
     * Sends every stored app; the next app send is due APP_SEND_PERIOD later.
     */
    suspend fun sendApps(session: Session) {
        val adId = environment.adId ?: ""
        val apps = environment.collectedData.getAppItemsRepo().getItems(0)
        sendBatches(session, CollectedDataType.APP, apps?.map { it.copy(adId = adId) }) { xpointApi.app(session, it) }
        if (!apps.isNullOrEmpty()) session.lastSent(CollectedDataType.APP, currentTimeMillis() + APP_SEND_PERIOD)
    }

    /**
     * Sends the GPS rows stored since the last GPS send together with the session's additional
     * ones; the additional rows are taken whether or not the upload succeeds.
     */
    suspend fun sendGps(session: Session) {
        val sentAt = currentTimeMillis()
        val stored = environment.collectedData.getGpsItemsRepo().getItems(session.lastSent(CollectedDataType.GPS)).orEmpty()
        val adId = if (stored.isEmpty()) "" else environment.adId ?: ""
        val rows = stored.map { it.copy(adId = adId) }.toSet() + session.additionalGps()
        if (rows.isEmpty()) return
        xpointApi.gps(session, items(session, rows))
        session.lastSent(CollectedDataType.GPS, sentAt)
    }

    private suspend fun <T : Item> sendBatches(
        session: Session,
        type: CollectedDataType,
        rows: List<T>?,
        upload: suspend (BatchedItems<T>) -> Unit,
    ) {
        if (rows.isNullOrEmpty()) return
        val sentAt = currentTimeMillis()
        val collectionId = uuid()
        val batches = rows.chunked(BATCH_SIZE)
        batches.forEachIndexed { index, batch ->
            upload(
                BatchedItems(
                    environment.idType,
                    session.toSystemInfo(),
                    session.toUserKey(),
                    collectionId,
                    index + 1,
                    batches.size,
                    batch.toSet(),
                )
            )
        }
        session.lastSent(type, sentAt)
    }

    private fun <T : Item> items(session: Session, rows: Set<T>) =
        Items(environment.idType, session.toSystemInfo(), session.toUserKey(), uuid(), rows)

    companion object {
        private const val BATCH_SIZE = 200
        private val APP_SEND_PERIOD = 1.hours.inWholeMilliseconds
    }
}
