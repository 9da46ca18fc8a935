/*
 * Exposes the estimator's server time conversion as a Long-to-Long function value.
 */
package tech.solnovia.sdk

internal fun ServerTimeEstimator.convertToServerTimeFunction(): (Long) -> Long = ::convertToServerTime
