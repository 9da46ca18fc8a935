package tech.solnovia.sdk

import kotlin.time.Duration

/**
 * What a CommonSdk is built on: the clock, the delay, the server API and the device environment.
 */
internal interface CommonSdkServices {
    val currentTimeMillis: () -> Long
    val delayWrapper: suspend (Duration) -> Unit
    val xpointApi: XpointApi
    val environment: Environment
}
