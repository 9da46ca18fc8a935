/*
 * Keeps the last client-minus-server clock offset and subtracts it from client timestamps to
 * estimate server time.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import tech.solnovia.AtomicReference

internal class ServerTimeEstimator {
    companion object {
        private val logger = Logger.withTag("ServerTimeEstimator")
    }

    private val timeDiffInMillis = AtomicReference(0L)

    fun estimateDifference(serverTime: Long?, time: Long, receivedAt: Long) {
        if (serverTime != null) {
            val timeDiff = time - serverTime
            this.timeDiffInMillis.setValue(timeDiff)
            logger.a("Time difference ${timeDiff / 1000} sec, server: $serverTime, client: $time $receivedAt")
        } else {
            logger.a("Time difference reset")
        }
    }

    fun convertToServerTime(clientTime: Long): Long {
        // For example, client time 10000 with a stored offset of 2000 gives 10000 - 2000 - 3000 =
        // 5000. The offset starts at 0, and a null server time leaves it unchanged.
        return clientTime - timeDiffInMillis.getValue() - 3000
    }

}
