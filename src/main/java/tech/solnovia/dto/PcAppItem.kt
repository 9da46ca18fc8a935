package tech.solnovia.dto

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

@Serializable
data class PcAppItem(
    override val adId: String,
    val name: String,
    val path: String,
    val executablePath: String? = null,
    val modified: Long? = null,
    val source: String? = null,
    val version: String? = null,
    val launched: Int? = null,
    val connections: List<String>? = null,
    val deps: String? = null,
    val fingerprint: String? = null,
    @Required
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null
) : Item, Comparable<PcAppItem> {
    override fun compareTo(other: PcAppItem): Int {
        // Сначала по launched если есть
        if (launched != other.launched) {
            // Reversed operands give descending order, so launched 5 sorts before 2, and any
            // launched before none.
            return compareValues(other.launched, launched)
        }
        // Ties fall back to ascending path.
        return path.compareTo(other.path)
    }
}
