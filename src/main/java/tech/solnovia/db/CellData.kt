/*
 * Holds one cell-tower observation as a Record and converts between Android CellInfo, this class
 * and the CellItem transfer type. The CellInfo conversion maps each supported radio type's
 * identifiers into the shared lac, cid, rfcn and psc slots, picking getters by API level. The
 * CellData conversion copies the stored fields plus the Record's timestamp and id. Equality and
 * hashing compare timestamp and lastSeen by five-minute step, while ordering uses their raw
 * values.
 */
package tech.solnovia.db

import android.annotation.SuppressLint
import android.os.Build
import android.os.SystemClock
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import io.michaelrocks.paranoid.a
import java.util.concurrent.TimeUnit
import tech.solnovia.dto.CellItem

/**
 * lac and cid hold whatever area and cell identifiers the radio type offers. For CDMA these are
 * networkId and basestationId, and for LTE they are tac and ci. rfcn and psc default to 0 when the
 * value is not available.
 */
internal class CellData(
    val lac: Int,
    val cid: Int,
    val signalStrength: Int,
    val cellType: String,
    val lastSeen: Long,
    val elapsedRealtimeMillis: Long,
    val uptimeMillis: Long,
    val mcc: String? = null,
    val mnc: String? = null,
    val rfcn: Int = 0,
    val psc: Int = 0,
    ):  Record(), Comparable<CellData> {
    companion object {
        private val CELL_TYPE_GSM = a.a(8512998614037323031L)
        private val CELL_TYPE_CDMA = a.a(8512998734296407319L)
        private val CELL_TYPE_LTE = a.a(8512998712821570839L)
        private val CELL_TYPE_WCDMA = a.a(8512998695641701655L)
        /**
         * Five minutes is 300_000 ms. For example, 1_000_000 ms falls in step 3, because 1_000_000
         * / 300_000 truncates to 3.
         */
        private val CELL_TIMESTAMP_STEP = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)

        /**
         * Int.MAX_VALUE, the platform's marker for an unavailable value, becomes null. Any other
         * value becomes its decimal string, for example 310 becomes "310".
         */
        private fun getSourceString(sourceValue: Int): String? =
            (sourceValue.takeIf { it != Int.MAX_VALUE })?.toString()

        private fun getTimeStep(timestamp: Long): Long = timestamp / CELL_TIMESTAMP_STEP

        @SuppressLint("NewApi")
        internal fun CellInfo.toCellItem(): CellItem? {
            // timeStamp is in nanoseconds
            val timestamp = (this.timeStamp / 1000_000.0).toLong()
            // Both clocks are read at conversion time, not at observation time. This gives the
            // item a reference point for judging how old timeStamp is.
            val elapsedRealtimeMillis = SystemClock.elapsedRealtime()
            val uptimeMillis = SystemClock.uptimeMillis()

            // Branches are checked in order, and any CellInfo subclass not listed here gives null.
            // Going by the argument order in CellData.toCellItem, the first argument fills the
            // guid position and the fifth fills the cell type.
            return when {
                // For GSM, arfcn and bsic are read only from API 24 (N) and are 0 before that. mcc
                // and mnc come from the string getters from API 28 (P), and from the int getters
                // before that.
                this is CellInfoGsm ->
                    CellItem(
                        a.a(8512996217445571863L),
                        cellIdentity.lac,
                        cellIdentity.cid,
                        cellSignalStrength.dbm,
                        a.a(8512996213150604567L),
                        timestamp,
                        elapsedRealtimeMillis,
                        uptimeMillis,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            cellIdentity.mccString
                        else getSourceString(cellIdentity.mcc),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            cellIdentity.mncString
                        else
                            getSourceString(cellIdentity.mnc),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cellIdentity.arfcn else 0,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cellIdentity.bsic else 0,
                    )

                // CDMA has no mcc or mnc here, so both are null, and rfcn and psc are 0.
                this is CellInfoCdma ->
                    CellItem(
                        a.a(8512998532432944407L),
                        cellIdentity.networkId,
                        cellIdentity.basestationId,
                        cellSignalStrength.dbm,
                        a.a(8512998528137977111L),
                        timestamp,
                        elapsedRealtimeMillis,
                        uptimeMillis,
                        null,
                        null,
                        0,
                        0
                    )
                // Unlike the other types, pci fills the psc slot on every API level. earfcn still
                // needs API 24.
                this is CellInfoLte ->
                    CellItem(
                        a.a(8512998506663140631L),
                        cellIdentity.tac,
                        cellIdentity.ci,
                        cellSignalStrength.dbm,
                        a.a(8512998502368173335L),
                        timestamp,
                        elapsedRealtimeMillis,
                        uptimeMillis,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            cellIdentity.mccString
                        else
                            getSourceString(cellIdentity.mcc),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            cellIdentity.mncString
                        else
                            getSourceString(cellIdentity.mnc),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cellIdentity.earfcn else 0,
                        cellIdentity.pci
                    )

                // WCDMA is matched only from API 18. On older devices such cells fall through to
                // null.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this is CellInfoWcdma ->
                    CellItem(
                        a.a(8512998485188304151L),
                        cellIdentity.lac,
                        cellIdentity.cid,
                        cellSignalStrength.dbm,
                        a.a(8512998480893336855L),
                        timestamp,
                        elapsedRealtimeMillis,
                        uptimeMillis,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            cellIdentity.mccString
                        else
                            getSourceString(cellIdentity.mcc),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            cellIdentity.mncString
                        else
                            getSourceString(cellIdentity.mnc),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cellIdentity.uarfcn else 0,
                        cellIdentity.psc
                    )
                else -> null
            }
        }

        /**
         * The caller supplies guid. timestamp and id come from Record; the CellInfo path above
         * passes neither.
         */
        internal fun CellData.toCellItem(guid: String): CellItem = CellItem(
            guid,
            lac,
            cid,
            signalStrength,
            cellType,
            lastSeen,
            elapsedRealtimeMillis,
            uptimeMillis,
            mcc,
            mnc,
            rfcn,
            psc,
            timestamp,
            id
        )

        private inline fun <T, R> getValue(objectToUse: T, minSdkVersion: Int, use21: T.() -> R, default: T.() -> R): R =
            if (Build.VERSION.SDK_INT >= minSdkVersion) {
                objectToUse.use21()
            } else {
                objectToUse.default()
            }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CellData) return false

        // Both times are compared by five-minute step. For example, 0 and 299_999 ms are equal,
        // but 299_999 and 300_000 are not, even though they are 1 ms apart. The two clock fields
        // are compared exactly.
        if (timestamp / CELL_TIMESTAMP_STEP != other.timestamp / CELL_TIMESTAMP_STEP) return false
        if (lastSeen / CELL_TIMESTAMP_STEP != other.lastSeen / CELL_TIMESTAMP_STEP) return false
        if (lac != other.lac) return false
        if (cid != other.cid) return false
        if (signalStrength != other.signalStrength) return false
        if (cellType != other.cellType) return false
        if (elapsedRealtimeMillis != other.elapsedRealtimeMillis) return false
        if (uptimeMillis != other.uptimeMillis) return false
        if (mcc != other.mcc) return false
        if (mnc != other.mnc) return false
        if (rfcn != other.rfcn) return false
        if (psc != other.psc) return false
        return true
    }

    /**
     * Uses the same step values and fields as equals, so equal objects hash alike. Any change to
     * one of these methods must be made in the other too.
     */
    override fun hashCode(): Int {
        var result = (timestamp / CELL_TIMESTAMP_STEP).hashCode()
        result = 31 * result + (lastSeen / CELL_TIMESTAMP_STEP).hashCode()
        result = 31 * result + lac
        result = 31 * result + cid
        result = 31 * result + signalStrength
        result = 31 * result + cellType.hashCode()
        result = 31 * result + elapsedRealtimeMillis.hashCode()
        result = 31 * result + uptimeMillis.hashCode()
        result = 31 * result + (mcc?.hashCode() ?: 0)
        result = 31 * result + (mnc?.hashCode() ?: 0)
        result = 31 * result + rfcn
        result = 31 * result + psc
        return result
    }

    /**
     * Compares raw timestamp, then lastSeen, without steps, and ignores every other field. As a
     * result, objects that equals treats as equal may still order differently, and different cells
     * with the same times compare as 0.
     */
    override fun compareTo(other: CellData): Int = timestamp.compareTo(other.timestamp).let { tscomp ->
            if (tscomp != 0) tscomp else {
                lastSeen.compareTo(other.lastSeen)
            }
        }

}
