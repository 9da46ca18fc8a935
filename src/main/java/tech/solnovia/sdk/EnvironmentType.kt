/*
 * Each environment pairs a lowercase key prefix with an API host; composeRawKey adds the prefix to
 * a client key and splitRawKey strips it off.
 */
package tech.solnovia.sdk

import java.util.Locale

enum class EnvironmentType(
    prefix: String,
    val host: String,
) {
    DEV("dev_", "https://dev-api.service.example"),
    QA("qa_", "https://qa-api.service.example"),
    CI("ci_", "https://ci-api.service.example"),
    PROD("", "https://api.service.example");

    val prefix: String = prefix.lowercase(Locale.ROOT)

    fun composeRawKey(clientKey: String) = prefix + clientKey

    companion object {
        /**
         * Matching ignores case, but the returned key keeps its casing: "QA_abc" gives "abc" with
         * QA, and a key with no known prefix gives PROD.
         */
        fun splitRawKey(rawClientKey: String): Pair<String, EnvironmentType> {
            val normalized = rawClientKey.lowercase(Locale.ROOT)
            EnvironmentType.values().forEach {
                if (it.prefix.isNotEmpty() && normalized.startsWith(it.prefix)) {
                    val resultClientKey = rawClientKey.substring(it.prefix.length)
                    return resultClientKey to it
                }
            }
            return rawClientKey to PROD
        }
    }
}
