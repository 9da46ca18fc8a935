package com.google.android.gms.common

import android.content.Context

/**
 * Short names under which the code calls play-services-basement, handed on to the real classes:
 * `e.q().n` is GoogleApiAvailabilityLight's availability check, `g` and `h` its exceptions.
 */
object e {
    fun q() = this

    fun n(context: Context, version: Int) =
        GoogleApiAvailabilityLight.getInstance().verifyGooglePlayServicesIsAvailable(context, version)
}

typealias g = GooglePlayServicesNotAvailableException

typealias h = GooglePlayServicesRepairableException
