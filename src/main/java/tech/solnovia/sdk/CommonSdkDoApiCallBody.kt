package tech.solnovia.sdk

import tech.solnovia.AtomicReference

// Runs the call and stores either its result or the thrown error for the caller to pick up.
internal suspend fun <R> doApiCallBody(
    resultRef: AtomicReference<R?>,
    apiCall: suspend () -> R,
    exceptionRef: AtomicReference<Throwable?>,
) {

    // Each call writes exactly one of the two refs, and neither is cleared beforehand.
    try {
        resultRef.value = apiCall()
    } catch (t: Throwable) {
        exceptionRef.value = t
    }
}
