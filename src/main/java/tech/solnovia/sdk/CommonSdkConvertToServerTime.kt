package tech.solnovia.sdk

/**
 * Exposes convertToServerTime as a plain function value bound to this estimator.
 */
fun ServerTimeEstimator.convertToServerTimeFunction(): (Long) -> Long = ::convertToServerTime
