package tech.solnovia.data

import android.annotation.SuppressLint
import android.os.Build
import android.os.SystemClock
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import co.touchlab.kermit.Logger
import io.michaelrocks.paranoid.a
import tech.solnovia.db.CellData.Companion.toCellItem
import tech.solnovia.dto.CellItem
import tech.solnovia.sdk.PermissionChecker

internal class CellInfoCapturer(
    private val telephonyManager: TelephonyManager?,
    private val permissionChecker: PermissionChecker,
) {

    @SuppressLint("MissingPermission")
    suspend fun getCellItems(): Set<CellItem>? {
        if (telephonyManager == null) return null

        if (!permissionChecker.hasLocationPermissions) return null

        logger.d { a.a(8512994293300223255L) }

        // allCellInfo may be null; from API 29 a fresh update is also requested and combined with
        // it.
        val legacyCells = telephonyManager.allCellInfo
        val cellsApi29: List<CellInfo>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CellUtilsApi29.getCellInfo(telephonyManager)
        } else {
            emptyList()
        }

        // A null source counts as absent; duplicates from both sources collapse in the set below.
        val cells = when {
            legacyCells == null -> cellsApi29 ?: emptyList()
            cellsApi29 == null -> legacyCells
            else -> legacyCells + cellsApi29
        }
        logger.d { a.a(8512994447919045911L) + cells.size + a.a(8512994508048588055L) }

        return cells
            .filter { it.timeStamp > 0 }
            .mapNotNull {
                runCatching { it.toCellItem() }.getOrNull()
            }
            .toSet()
            .also { set ->
                logger.d { a.a(8512994611127803159L) + set.size + a.a(8512994671257345303L) }
                // First and last follow set order, not the smallest and largest lastSeen; the
                // defaults cover an empty set.
                val lastSeens = set.map { it.lastSeen }
                val first = lastSeens.firstOrNull() ?: 0L
                val last = lastSeens.lastOrNull() ?: Long.MAX_VALUE

                logger.d { a.a(8512994735681854743L) + last + a.a(8512994770041593111L) + first + "'" }
                logger.d {
                    a.a(8512994890300677399L) +
                        SystemClock.uptimeMillis() + // Monotonic since device boot, NOT including deep sleep.
                        a.a(8512994825876167959L) +
                        SystemClock.elapsedRealtime() // Monotonic since device boot, including deep sleep.
                }
            }
    }

    companion object {
        private val logger = Logger.withTag("CellInfoCapturer")
    }
}
