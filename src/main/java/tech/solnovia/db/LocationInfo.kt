/*
 * Turns an Android Location into a stored record, and that record into a GpsItem for upload.
 * toLocationInfo copies each optional reading only when the Location's matching has-check says it
 * exists, and leaves it null otherwise. toLocationItem scales the coordinates to integer
 * millionths of a degree. It also attaches the advertising id, the record's timestamp and its
 * local id, and a null provider becomes "".
 */
package tech.solnovia.db

import android.location.Location
import kotlin.math.roundToInt
import tech.solnovia.dto.GpsItem

/**
 * One location fix; values the fix lacks are null, and the record's timestamp is the fix time.
 */
internal class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float?,
    val provider: String?,
    val bearing: Float?,
    val altitude: Double?,
    val altitudeAccuracy: Float?,
    val speed: Float?,
    val speedAccuracy: Float?,
    time: Long,
) : Record() {
    /**
     * Replaces the creation time that Record sets with the fix time, so the record dates from the
     * measurement rather than from its creation.
     */
    init {
        timestamp = time
    }

    /**
     * The scaled coordinates stay within ±180,000,000, which fits in an Int.
     */
    companion object {
        fun toLocationInfo(location: Location) = LocationInfo(
            location.latitude,
            location.longitude,
            location.accuracy.takeIf { location.hasAccuracy() },
            location.provider,
            location.bearing.takeIf { location.hasBearing() },
            location.altitude.takeIf { location.hasAltitude() },
            location.verticalAccuracyMeters.takeIf { location.hasVerticalAccuracy() },
            location.speed.takeIf { location.hasSpeed() },
            location.speedAccuracyMetersPerSecond.takeIf { location.hasSpeedAccuracy() },
            location.time,
        )

        /**
         * Degrees become millionths of a degree, e.g. 55.751244 gives 55751244.
         */
        fun toLocationItem(info: LocationInfo, adId: String) = GpsItem(
            adId,
            (info.latitude * 1_000_000).roundToInt(),
            (info.longitude * 1_000_000).roundToInt(),
            info.accuracy,
            info.provider ?: "",
            info.bearing,
            info.altitude,
            info.altitudeAccuracy,
            info.speed,
            info.speedAccuracy,
            info.timestamp,
            info.id,
        )
    }
}
