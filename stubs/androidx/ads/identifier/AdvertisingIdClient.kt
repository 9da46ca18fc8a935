// Stand-in for androidx.ads:ads-identifier, which no registry here serves. Plain: no ad-id service is
// bound. A provider counts as available when an installed service answers the library's action, and
// it answers with an id made once per process.
package androidx.ads.identifier

import android.content.Context
import android.content.Intent
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.UUID

class AdvertisingIdInfo(val id: String, val providerPackageName: String, val isLimitAdTrackingEnabled: Boolean)

object AdvertisingIdClient {
    private const val GET_AD_ID_ACTION = "androidx.ads.identifier.provider.GET_AD_ID"
    private val id by lazy { UUID.randomUUID().toString() }

    private fun providerPackage(context: Context): String? =
        context.packageManager.queryIntentServices(Intent(GET_AD_ID_ACTION), 0).firstOrNull()?.serviceInfo?.packageName

    @JvmStatic
    fun isAdvertisingIdProviderAvailable(context: Context): Boolean = providerPackage(context) != null

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): ListenableFuture<AdvertisingIdInfo> {
        val provider = providerPackage(context)
            ?: return Futures.immediateFailedFuture(IllegalStateException("No advertising id provider"))
        return Futures.immediateFuture(AdvertisingIdInfo(id, provider, false))
    }
}
