package tech.solnovia.sdk

import java.util.concurrent.atomic.AtomicBoolean
import tech.solnovia.SdkHost

/**
 * Tests only: the SDK is one per process, so each test's start stops the previous one's sessions
 * and clears the SDK's singletons, then begins as a new process would.
 */
fun SdkHost.restart(): XpointSdk {
    XpointSdk.getInstanceUnsafe()?.stopPeriodicSessions()
    XpointSdk::class.java.getDeclaredField("xpointSdk").apply { isAccessible = true }.set(null, null)
    XpointSdkServices::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    (XpointSdk::class.java.getDeclaredField("locationUpdatesSubscribed").apply { isAccessible = true }
        .get(null) as AtomicBoolean).set(false)
    return start()
}
