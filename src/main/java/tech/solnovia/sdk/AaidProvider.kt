package tech.solnovia.sdk

import android.content.Context
import android.os.DeadObjectException
import co.touchlab.kermit.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import io.michaelrocks.paranoid.a
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

/**
 * A class that provides the AAID (Android Advertising ID) for the device.
 *
 * @property context The application context.
 */
internal class AaidProvider (
  private val context: Context,
) {

  /**
   * The last AAID obtained.
   */
  private val lastAaid = AtomicReference<String?>(null)

  /**
   * The last limitAdTracking flag obtained.
   */
  private val limitAdTracking = AtomicReference(true)

  /**
   * Retrieves the advertising information asynchronously.
   *
   * @return A pair containing the advertising ID and the limit ad tracking flag, or null if the information is unavailable.
   */
  private suspend fun getAdvertisingInfoTask(): Pair<String?, Boolean>? = suspendCoroutine { continuation ->
    val result = runCatching {
      Companion.logger.d(a.a(8512983109205384471L))

      // This call blocks the calling thread until the advertising info is returned or fails.
      val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
      // A null id throws IOException here, which the recovery below turns into a null result.
      logInfoId(info?.id)

      Pair(info.id, info.isLimitAdTrackingEnabled)
    }.onFailure {
      // DeadObjectException is not logged; it is recovered to a fixed pair below.
      if (it is DeadObjectException) return@onFailure
      val errMsg = it.message ?: a.a(8512983246644337943L)
      Companion.logger.e(errMsg, it)
    }
    // IOException and GooglePlayServicesRepairableException give null, so nothing is stored and
    // the loop runs again.
    // DeadObjectException gives a fixed id with tracking limited. Other errors resume as failures.
    continuation.resumeWith(result.recoverCatching { cause ->
      when (cause) {
        is IOException, is GooglePlayServicesRepairableException -> null
        is DeadObjectException -> Pair(a.a(8512983242349370647L), true)
        else -> throw cause
      }
    })
  }

  /**
   * Logs the advertising info ID.
   *
   * @param id The advertising info ID.
   */
  private fun logInfoId(id: String?) {
    if (id == null) throw IOException()
    Companion.logger.d(a.a(8512983238054403351L) + id)
  }

  /**
   * Prepares the advertising information asynchronously.
   */
  private suspend fun prepareAdvertisingInfo() {
    // There is no attempt limit here; only the timeout in getAaid bounds this loop. A null
    // result waits DELAY_MS too, and a cancelled or timed-out call ends the loop.
    while (lastAaid.get() == null) {
      currentCoroutineContext().ensureActive()
      runCatching {
        getAdvertisingInfoTask()?.let {
          lastAaid.set(it.first)
          limitAdTracking.set(it.second)
        } ?: delay(DELAY_MS)
      }.onFailure {
        // Failures while handling the error are ignored and the loop retries
        runCatching {
          // GooglePlayServicesNotAvailableException ends the loop by storing a fixed id with
          // tracking limited. Other failures wait DELAY_MS, then retry.
          if (it is GooglePlayServicesNotAvailableException) {
            limitAdTracking.set(true)
            lastAaid.set(a.a(8512998300504710423L))
          } else
            delay(DELAY_MS)
        }
      }
    }
  }

  /**
   * Retrieves the AAID for the device.
   *
   * @return The last obtained AAID.
   */
  suspend fun getAaid(): String? {
    // Throws TimeoutCancellationException if no id is stored within 2000 ms, which allows about
    // four 500 ms retry delays.
    return withTimeout(AAID_PROVIDER_TIMEOUT) {
      prepareAdvertisingInfo()
      lastAaid.get()
    }
  }

  /**
   * Checks if limit ad tracking is enabled for the device.
   *
   * @return `true` if limit ad tracking is enabled, `false` otherwise.
   */
  suspend fun isLimitAdTrackingEnabled(): Boolean {
    // There is no timeout here, so this suspends until an id is stored. After that it returns at
    // once.
    prepareAdvertisingInfo()
    return limitAdTracking.get()
  }

  /**
   * Companion object for the AaidProvider class.
   */
  private companion object {
    private val logger = Logger.withTag("AaidProvider")
    /**
     * The timeout for fetching the advertising information.
     */
    private const val AAID_PROVIDER_TIMEOUT = 2_000L

    /**
     * The delay between retry attempts for fetching the advertising information.
     */
    private const val DELAY_MS = 500L
  }
}
