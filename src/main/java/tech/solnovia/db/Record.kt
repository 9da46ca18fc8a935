package tech.solnovia.db

import tech.solnovia.getCurrentTimestamp

/**
 * Base of the collected records: when the record was taken and its local id, if stored.
 */
open class Record() {
    var timestamp: Long = getCurrentTimestamp()
    var id: Long? = null
}
