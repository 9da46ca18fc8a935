/*
 * Runs a suspending block in the receiver scope, awaiting it before returning.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.runAsyncBlock(block: suspend CoroutineScope.() -> Unit) {
    block()
}
