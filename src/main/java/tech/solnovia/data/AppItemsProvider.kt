package tech.solnovia.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import tech.solnovia.dto.AppItem

class AppItemsProvider(
    context: Context,
) {

    private val pm: PackageManager = context.packageManager

    /**
     * Queries the package manager on every read, with no extra flags.
     */
    val appItems: Set<AppItem>
        get() = pm.getInstalledApplications(0)
            .map {
                AppItem(
                    "",
                    it.packageName,
                    it.flags,
                    emptyList(),
                    it.enabled,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.category
                    } else {
                        0
                    },
                    it.name,
                )
            }
            .toSet()
}
