package com.google.android.gms.location

import android.content.Context

/**
 * Short names under which the code calls play-services-location: `b` is FusedLocationProviderClient,
 * `g.b` LocationServices.getFusedLocationProviderClient.
 */
typealias b = FusedLocationProviderClient

object g {
    fun b(context: Context): b = LocationServices.getFusedLocationProviderClient(context)
}
