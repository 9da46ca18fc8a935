// Short names the code uses for play-services-location: b is FusedLocationProviderClient, with q() its
// getLastLocation() (f{} the Task's addOnSuccessListener), s(...) requestLocationUpdates and r(...)
// removeLocationUpdates; g.a(Context) and g.b(Context) are LocationServices.getFusedLocationProviderClient.
// Each hands on to the real library.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import com.google.android.gms.tasks.Task

class b(private val client: FusedLocationProviderClient) {
    fun q(): LastLocation = LastLocation(client.lastLocation)

    fun s(request: LocationRequest, intent: PendingIntent): Task<Void> = client.requestLocationUpdates(request, intent)

    fun r(intent: PendingIntent): Task<Void> = client.removeLocationUpdates(intent)

    class LastLocation(private val task: Task<Location>) {
        fun f(listener: (Location?) -> Unit): Task<Location> = task.addOnSuccessListener { listener(it) }
    }
}

object g {
    @JvmStatic
    fun a(context: Context): b = b(LocationServices.getFusedLocationProviderClient(context))

    @JvmStatic
    fun b(context: Context): b = a(context)
}
