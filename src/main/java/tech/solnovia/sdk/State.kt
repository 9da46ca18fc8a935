/*
 * Holds the SDK state in an atomic reference and moves it between the connecting, connected and
 * error variants of the sleep and logged modes, telling the listener only on a real change.
 * Alongside, it remembers the last connection status sent to the callback so that callback hears
 * only transitions.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference

/**
 * communication with listener and connection state
 *
 * - signals when state has changed
 * - can switch to error state when network is absent.
 */
class State(private val listener: StateListener) {
    //SDK state
    private val sdkStateRef = AtomicReference(SdkState.SLEEP_CONNECTING)

    //Connection Status (cached manually)
    private val connectionStatusCallbackRef = AtomicReference<((Boolean) -> Unit)?>(null)
    private val connectionStatusLast = AtomicReference(true)

    fun failConnecting() {
        update(
            when (sdkState) {
                SdkState.SLEEP_CONNECTING -> SdkState.SLEEP_ERROR
                SdkState.LOGGED_CONNECTING -> SdkState.LOGGED_ERROR
                else -> sdkState
            }
        )
        // The last status starts true, so the first failure reports false; the flag flips even
        // when no callback is set, so a callback set later misses that change.
        if (connectionStatusLast.value) {
            connectionStatusCallbackRef.value?.invoke(false)
            connectionStatusLast.value = false
        }
    }

    fun finishConnecting() {
        update(
            when (sdkState) {
                SdkState.SLEEP_CONNECTING -> SdkState.SLEEP_CONNECTED
                SdkState.LOGGED_CONNECTING -> SdkState.LOGGED_CONNECTED
                else -> sdkState
            }
        )
        if (!connectionStatusLast.value) {
            connectionStatusCallbackRef.value?.invoke(true)
            connectionStatusLast.value = true
        }
    }

    val sdkState get() = sdkStateRef.value

    fun isLoggedIn() = sdkState.isLoggedIn

    fun setConnectionStatusCallback(callback: (Boolean) -> Unit) {
        connectionStatusCallbackRef.value = callback
    }

    /**
     * Only error states go back to connecting; the connection callback is left for
     * finishConnecting or failConnecting to update.
     */
    fun tryConnecting() {
        update(
            when (sdkState) {
                SdkState.SLEEP_ERROR -> SdkState.SLEEP_CONNECTING
                SdkState.LOGGED_ERROR -> SdkState.LOGGED_CONNECTING
                else -> sdkState
            }
        )
    }

    fun update(sdkState: SdkState) {
        if (sdkStateRef.value != sdkState) {
            sdkStateRef.value = sdkState
            listener.onSdkStateUpdate(sdkState)
            // Entering any connection error state also posts an info pair whose second part asks
            // the user to check the internet connection.
            if (sdkState.isConnectionError) {
                listener.onInfoUpdate("" to "Check your internet connection.")
            }
        }
    }
}
