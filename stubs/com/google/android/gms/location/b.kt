// Short names the device-risk code uses for play-services-location: b is FusedLocationProviderClient,
// q() its getLastLocation() and f{} the Task's addOnSuccessListener; g.a(Context) is
// LocationServices.getFusedLocationProviderClient. Each hands on to the real library.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import com.google.android.gms.tasks.Task

class b(private val client: FusedLocationProviderClient) {
    fun q(): LastLocation = LastLocation(client.lastLocation)

    class LastLocation(private val task: Task<Location>) {
        fun f(listener: (Location?) -> Unit): Task<Location> = task.addOnSuccessListener { listener(it) }
    }
}

object g {
    @JvmStatic
    fun a(context: Context): b = b(LocationServices.getFusedLocationProviderClient(context))
}
