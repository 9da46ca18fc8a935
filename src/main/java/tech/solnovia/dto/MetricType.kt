package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * What a metric measures; every value is in milliseconds except the attempt count.
 */
@Serializable
enum class MetricType {
    INIT_REQUEST_RESPONSE_TIME,
    NUM_OF_ATTEMPTS,
    AVERAGE_FORCE_RESULT_TIME,
    FULL_TIME,
    TIME_TO_FIRST_CHECK,
    GPS_COLLECTION_TIME,
    WIFI_COLLECTION_TIME,
    CELL_COLLECTION_TIME,
    APP_COLLECTION_TIME,
    DEVICEINFO_COLLECTION_TIME,
    GPS_SEND_TIME
}
