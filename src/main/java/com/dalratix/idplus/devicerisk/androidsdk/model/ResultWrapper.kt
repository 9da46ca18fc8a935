/*
 * Wraps a call's outcome as success with a value, network error with retry time, or unknown error.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

sealed class ResultWrapper {
    data class Success<out T>(val value: T) : ResultWrapper()
    data class NetworkError(val errorMessage: String, val retryTime: Int? = 0): ResultWrapper()
    data class UnKnownError(val errorMessage: String): ResultWrapper()
}
