/*
 * Looks up the device's advertising identifier through the androidx ads identifier client and
 * reports it to an advertising callback, racing the lookup against a countdown timer. captureData
 * stores the callback, creates a fresh request model, starts the lookup and then starts the timer.
 * The lookup callbacks run on their own executor thread, and the timer fires on the thread it was
 * started from. Each reporting path reads the shared callback field, reports, and then sets it to
 * null, so a later path finds nothing to call. getPretty adds the id only if a successful lookup
 * stored one.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider.advertising

import android.os.CountDownTimer
import android.util.Log
import androidx.ads.identifier.AdvertisingIdClient
import androidx.ads.identifier.AdvertisingIdInfo
import androidx.fragment.app.FragmentActivity
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.dalratix.idplus.devicerisk.androidsdk.Constants
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces
import com.dalratix.idplus.devicerisk.androidsdk.model.DeviceRiskRequestModel
import com.dalratix.idplus.devicerisk.androidsdk.provider.Provider
import java.util.concurrent.Executors

internal class AdvertisingIdProvider(val context: FragmentActivity?, name: String) : Provider(name) {

    /**
     * Replaced on every captureData, so getPretty reflects only the latest capture; while it is
     * null, getPretty adds nothing.
     */
    private var deviceRiskRequestModel: DeviceRiskRequestModel? = null

    override fun userConsentProvided(activity: FragmentActivity?): DeviceRiskUserConsentStatus {
        return DeviceRiskUserConsentStatus.Granted
    }

    override fun captureData(activity: FragmentActivity?, callbackGeneric: Interfaces.CallbackGeneric) {
        callback = callbackGeneric as Interfaces.AdvertisingCallbackGeneric
        deviceRiskRequestModel = DeviceRiskRequestModel()
        // With a null activity no lookup runs, and only the timer reports, passing null once
        // Constants.timeoutProvider milliseconds have passed.
        activity?.let { determineAdvertisingInfo(it) }
        // Reports no advertising id if the lookup has not finished in time
        countDownTimer = object : CountDownTimer(Constants.timeoutProvider, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                (callback as Interfaces.AdvertisingCallbackGeneric?)?.onAdvertising(null)
                callback = null
            }
        }.start()
    }

    private fun determineAdvertisingInfo(activity: FragmentActivity) {
        if (AdvertisingIdClient.isAdvertisingIdProviderAvailable(activity.applicationContext)) {
            val listenableFuture = AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext)

            // The future callbacks run on a new single-thread executor, so onAdvertising may be
            // called off the main thread. The executor is shut down once its callback has run.
            val executor = Executors.newSingleThreadExecutor()
            Futures.addCallback(
                listenableFuture,
                object : FutureCallback<AdvertisingIdInfo> {
                    override fun onSuccess(result: AdvertisingIdInfo?) {
                        // A null result gives a null id, and that null result is still passed to
                        // onAdvertising.
                        val advertisingId: String? = result?.id

                        // Stored only when the request model holds a device info model; otherwise
                        // getPretty has no id to write.
                        deviceRiskRequestModel?.deviceInfoModel?.deviceAdvertisingId =
                            advertisingId
                        (callback as Interfaces.AdvertisingCallbackGeneric?)?.onAdvertising(result)
                        callback = null
                        // Stops the pending timer so that onFinish does not report a second, null,
                        // result later.
                        countDownTimer?.cancel()
                        executor.shutdown()
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e("", "")
                        (callback as Interfaces.AdvertisingCallbackGeneric?)?.onAdvertising(null)
                        callback = null
                        countDownTimer?.cancel()
                        executor.shutdown()
                    }
                },
                executor
            )

        } else {
            // This branch runs inside captureData before the new timer is assigned, so
            // countDownTimer still holds the previous capture's timer or null; the new timer then
            // starts and finds callback already null.
            Log.e("", "")
            (callback as Interfaces.AdvertisingCallbackGeneric?)?.onAdvertising(null)
            callback = null
            countDownTimer?.cancel()
        }
    }

    override fun requestPermissions() {}

    override fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String> {
        deviceRiskRequestModel?.let {
            it.deviceInfoModel?.let { model ->
                model.deviceAdvertisingId?.let { adId ->
                    resultJson.put(getKey(AdvertisingEnum.Advertising), adId)
                }
            }
        }
        return resultJson
    }

    enum class AdvertisingEnum {
        Advertising
    }

    fun getKey(value: AdvertisingEnum) = when (value) {
        AdvertisingEnum.Advertising -> "device_advertisingID"
    }
}
