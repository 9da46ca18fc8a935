package tech.solnovia.sdk

/**
 * SLEEP states are before login, LOGGED states after it; ALLOWED and DENIED follow a check.
 */
enum class SdkState(val isLoggedIn: Boolean, val isConnectionError: Boolean) {
    SLEEP_CONNECTING(false, false),
    SLEEP_CONNECTED(false, false),
    SLEEP_ERROR(false, true),
    LOGGED_CONNECTING(true, false),
    LOGGED_CONNECTED(true, false),
    LOGGED_ERROR(true, true),
    ALLOWED(true, false),
    DENIED(true, false)
}
