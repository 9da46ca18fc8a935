/*
 * Obtains one device location and reports it through a LocationCallbackGeneric, then flattens the
 * stored fix into string keys in getPretty. userConsentProvided must run first because it stores
 * the LocationManager; without it, captureData finds no enabled provider and only the timer runs.
 * A fix can come from three places: GPS updates to this listener, the fused client's last known
 * location, or values injected by passLocationData. All of them write the single location field
 * that sendData, the timer and getPretty read. Once data has been injected, captureData replies at
 * once without touching the system services.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.dalratix.idplus.devicerisk.androidsdk.Constants
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.getDate
import com.dalratix.idplus.devicerisk.androidsdk.model.LocationModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider

/**
 * Passed to requestLocationUpdates, so GPS updates arrive only after moving 10 m and at least
 * 60000 ms apart.
 */
private const val MIN_DISTANCE_CHANGE_FOR_UPDATES = 10f // 10 meters
private const val MIN_TIME_BW_UPDATES = (1000 * 60 * 1 // 1 minute
        ).toLong()

class LocationSensorProvider(name: String) : Provider(name), LocationListener {

    enum class DeviceLocationEnum {
        Location, Latitude, Longitude, Altitude, Bearing, Floor, Timestamp, Speed, Course, SpeedAccuracy, CourseAccuracy, BearingAccuracy, HorizontalAccuracy, VerticalAccuracy
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    // Latest fix from any source. It stays null until a listener, the fused lookup or
    // passLocationData supplies one.
    private var location: Location? = null
    // Set to true during a capture when GPS or network is enabled; it is not read in this class.
    var canGetLocation: Boolean = false
    var checkGPS: Boolean = false
    var checkNetwork: Boolean = false
    // Assigned only in userConsentProvided; captureData relies on it being set beforehand.
    private var locationManager: LocationManager? = null

    // Sends the stored fix, which may be null. It does nothing once callback has been cleared.
    private fun sendData() {
        (callback as Interfaces.LocationCallbackGeneric?)?.onLocationChanged(this.location)
    }

    // Forwarded updates are stored too, so the timer reports the latest fix.
    override fun onLocationChanged(location: Location) {
        this.location = location
        (callback as Interfaces.LocationCallbackGeneric?)?.onLocationChanged(location)
    }

    // Provider state changes are only forwarded and do not change the stored location.
    override fun onProviderDisabled(provider: String) {
        (callback as Interfaces.LocationCallbackGeneric?)?.onProviderDisabled(provider)
    }

    override fun onProviderEnabled(provider: String) {
        (callback as Interfaces.LocationCallbackGeneric?)?.onProviderEnabled(provider)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        (callback as Interfaces.LocationCallbackGeneric?)?.onStatusChanged(provider,status,extras)
    }

    @SuppressLint("MissingPermission")
    override fun captureData(context: FragmentActivity?, callbackGeneric: Interfaces.CallbackGeneric) {
        // The cast throws for any other callback type before any checks run.
        callback = callbackGeneric as Interfaces.LocationCallbackGeneric
        // After passLocationData, the injected fix is delivered immediately, and no updates or
        // timer are started.
        if (dataProvided){
            sendData()
        } else {
            try {
                // With no LocationManager both checks fall back to false.
                this.checkGPS = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
                this.checkNetwork =  locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
                if (this.checkGPS || this.checkNetwork) {
                    this.canGetLocation = true
                    // Updates and the fused lookup start only when GPS is enabled. With network
                    // alone, only the timer below runs.
                    if (this.checkGPS) {
                        val fineLocation = context?.let {
                            ContextCompat.checkSelfPermission(
                                it, Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                        } ?: false
                        val coarseLocation = context?.let {
                            ContextCompat.checkSelfPermission(
                                it, Manifest.permission.ACCESS_COARSE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                        } ?: false
                        // Without either permission the method returns here, before the timer
                        // below is created.
                        if (!fineLocation && !coarseLocation) return
                        // Registers this class as the listener, so onLocationChanged stores each
                        // GPS fix and forwards it.
                        this.locationManager?.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            this
                        )
                        // A new fused client is created on each capture that reaches this point.
                        this.fusedLocationClient = context?.let { LocationServices.getFusedLocationProviderClient(it) }
                        // The task's result can be null when no fix is cached, and it is stored
                        // and forwarded as is.
                        this.fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
                            // Handle location object
                            this.location = location
                            (callback as Interfaces.LocationCallbackGeneric?)?.onLocationChanged(location)
                            // Clearing callback here also makes the timer's later sendData send
                            // nothing.
                            callback = null
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure sends the currently stored fix right away; the timer is still
                // started afterwards.
                e.printStackTrace()
                sendData()
            }
            // Waits 5000 ms, and onTick does nothing. On finish it sends whatever location is
            // stored, possibly null, unless the fused result already cleared callback, and stops
            // the GPS updates.
            countDownTimer = object : CountDownTimer(Constants.timeoutProvider, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    sendData()
                    callback = null
                    // Stops only the GPS updates; the fused task is not cancelled.
                    locationManager?.removeUpdates(this@LocationSensorProvider)
                }
            }.start()
        }
    }

    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        // Writes nothing when there is no fix. Otherwise it writes a fixed subset of the keys from
        // the stored Location.
        location?.let { location ->
            resultJson[getKey(DeviceLocationEnum.Latitude)] = location.latitude.toString()
            resultJson[getKey(DeviceLocationEnum.Longitude)] = location.longitude.toString()
            resultJson[getKey(DeviceLocationEnum.Altitude)] = location.altitude.toString()
            resultJson[getKey(DeviceLocationEnum.Bearing)] = location.bearing.toString()
            resultJson[getKey(DeviceLocationEnum.Timestamp)] = getDate(location.time)
            resultJson[getKey(DeviceLocationEnum.Speed)] = location.speed.toString()
            // These accuracy getters exist only from API 26, so older devices omit the three
            // accuracy keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) resultJson[getKey(DeviceLocationEnum.SpeedAccuracy)] = location.speedAccuracyMetersPerSecond.toString()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) resultJson[getKey(DeviceLocationEnum.BearingAccuracy)] = location.bearingAccuracyDegrees.toString()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) resultJson[getKey(DeviceLocationEnum.VerticalAccuracy)] = location.verticalAccuracyMeters.toString()
        }
        return resultJson
    }

    // This fixed mapping gives the output keys; changing a string changes the key that getPretty
    // emits.
    fun getKey(value: DeviceLocationEnum): String {
        return when (value) {
            DeviceLocationEnum.Location -> "location"
            DeviceLocationEnum.Latitude -> "location_latitude"
            DeviceLocationEnum.Longitude -> "location_longitude"
            DeviceLocationEnum.Altitude -> "location_altitude"
            DeviceLocationEnum.Bearing -> "location_bearing"
            DeviceLocationEnum.Floor -> "location_floor"
            DeviceLocationEnum.Timestamp -> "location_timestamp"
            DeviceLocationEnum.Speed -> "location_speed"
            DeviceLocationEnum.Course -> "location_course"
            DeviceLocationEnum.SpeedAccuracy -> "location_speedAccuracy"
            DeviceLocationEnum.CourseAccuracy -> "location_courseAccuracy"
            DeviceLocationEnum.BearingAccuracy -> "location_bearingAccuracy"
            DeviceLocationEnum.HorizontalAccuracy -> "location_horizontalAccuracy"
            DeviceLocationEnum.VerticalAccuracy -> "location_verticalAccuracy"
        }
    }

    override fun requestPermissions() {
        //unUsedOverRide
    }

    override fun userConsentProvided(context: FragmentActivity?): Provider.DeviceRiskUserConsentStatus {
        // A null context makes the non-null cast throw. This call must precede captureData so the
        // manager is available.
        locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either fine or coarse permission is enough to report Granted.
        return if (context?.let {
                ContextCompat.checkSelfPermission(
                    it, Manifest.permission.ACCESS_FINE_LOCATION
                )
            } == PackageManager.PERMISSION_GRANTED || context?.let {
                ContextCompat.checkSelfPermission(
                    it, Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } == PackageManager.PERMISSION_GRANTED) Provider.DeviceRiskUserConsentStatus.Granted else Provider.DeviceRiskUserConsentStatus.Denied
    }

    // Sets dataProvided so later captureData calls reply immediately. Values are written into the
    // stored location, or into a new one when there is no fix yet.
    fun passLocationData(locationModel: LocationModel) {
        // From here on, captureData sends the stored fix at once and skips the system services.
        dataProvided = true
        if (this.location == null) this.location = Location(name)
        // Each value is applied only when present, so omitted fields keep whatever the stored fix
        // already had.
        locationModel.latitude?.toDouble()?.let { latitude ->
            this.location?.latitude = latitude
        }
        locationModel.longitude?.toDouble()?.let { longitude ->
            this.location?.longitude = longitude
        }
        locationModel.altitude?.toDouble()?.let { altitude ->
            this.location?.altitude = altitude
        }
        locationModel.bearing?.toFloat()?.let { bearing ->
            this.location?.bearing = bearing
        }
        // Parsed for validation only; Location has no floor field
        locationModel.floor?.toFloat()
        // The timestamp is written as-is into Location.time, which getPretty later formats through
        // getDate.
        locationModel.timestamp?.toLong()?.let { timestamp ->
            this.location?.time = timestamp
        }
        locationModel.speed?.toFloat()?.let { speed ->
            this.location?.speed = speed
        }
        locationModel.course?.toFloat()
        // The accuracy setters exist only from API 26, so on older devices these values are
        // dropped.
        locationModel.speedAccuracy?.toFloat()?.let { speedAccuracy ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.location?.speedAccuracyMetersPerSecond = speedAccuracy
        }
        locationModel.courseAccuracy?.toFloat()
        locationModel.horizontalAccuracy?.toFloat()
        locationModel.bearingAccuracyDegrees?.toFloat()?.let { bearingAccuracyDegrees ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.location?.bearingAccuracyDegrees = bearingAccuracyDegrees
        }
        locationModel.verticalAccuracy?.toFloat()?.let { verticalAccuracy ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.location?.verticalAccuracyMeters = verticalAccuracy
        }
    }
}
