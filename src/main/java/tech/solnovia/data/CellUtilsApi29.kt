package tech.solnovia.data

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object CellUtilsApi29 {

    @SuppressLint("MissingPermission")
    suspend fun getCellInfo(manager: TelephonyManager): List<CellInfo> = suspendCoroutine { cont ->
        val callback = object : TelephonyManager.CellInfoCallback() {
            override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                cont.resume(cellInfo)
            }
        }
        manager.requestCellInfoUpdate(
            Executor { it.run() },
            callback,
        )
    }
}
