/*
 * Reduces SdkState values to a coarse connection status: ALLOWED, DENIED and both connected states
 * map to CONNECTED, both error states map to ERROR, and all others map to null, so fromState never
 * yields FORBIDDEN.
 */
package tech.solnovia.sdk

enum class ConnectionStatus {
    CONNECTED,
    ERROR,
    FORBIDDEN;

    companion object {
        fun fromState(state: SdkState): ConnectionStatus? {
            return when (state) {
                SdkState.ALLOWED,
                SdkState.DENIED -> CONNECTED

                SdkState.LOGGED_CONNECTED,
                SdkState.SLEEP_CONNECTED -> CONNECTED

                SdkState.LOGGED_ERROR,
                SdkState.SLEEP_ERROR -> ERROR

                else -> null
            }
        }
    }
}
