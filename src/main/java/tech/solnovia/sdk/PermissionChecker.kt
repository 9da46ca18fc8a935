/*
 * Answers whether the app holds given Android permissions, with shortcuts for the location pair
 * and Wi-Fi state.
 */
package tech.solnovia.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal class PermissionChecker(private val context: Context) {
	fun hasPermission(vararg permissions: String): Boolean {
		// True only if every listed permission is granted; an empty list yields true.
		return permissions.all {
			ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
		}
	}

	val hasLocationPermissions: Boolean get() {
		return hasPermission(
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
		)
	}

	val hasWifiStatePermission: Boolean get() {
		return hasPermission(Manifest.permission.ACCESS_WIFI_STATE)
	}
}
