/*
 * Game categories; byName matches names case-insensitively and returns null when none matches.
 */
package tech.solnovia.sdk

enum class GameType {
    SPORTS,
    CASINO,
    POKER,
    LOTTERY;

    companion object {
        fun byName(name: String): GameType? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
