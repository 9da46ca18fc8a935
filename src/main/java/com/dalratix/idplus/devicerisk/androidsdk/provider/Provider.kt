/*
 * Defines the common shape of a data provider. Subclasses capture data into a callback, report a
 * consent status, and copy their results as strings into a caller's map through getPretty. The
 * callback and an optional timer are shared state that onFinish drops and cancels, so a subclass
 * must use its callback before calling onFinish. hasPermission treats a missing context as not
 * granted.
 */
package com.dalratix.idplus.devicerisk.androidsdk.provider

import android.content.Context
import android.content.pm.PackageManager
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.Interfaces

abstract class Provider(var name: String) {

    protected var callback: Interfaces.CallbackGeneric? = null
    protected var countDownTimer: CountDownTimer? = null
    protected var dataProvided = false

    abstract fun requestPermissions()
    abstract fun captureData(
        context: FragmentActivity?,
        callback: Interfaces.CallbackGeneric
    )
    abstract fun getPretty(resultJson: MutableMap<String, String>): MutableMap<String, String>

    abstract fun userConsentProvided(activity: FragmentActivity?): DeviceRiskUserConsentStatus

    open fun onFinish() {
        callback = null
        countDownTimer?.cancel()
    }

    internal fun hasPermission(context: Context?, permission: String): Boolean {
        return context != null && (ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED )
    }
    enum class DeviceRiskUserConsentStatus {
        Granted,
        Denied,
        Unknown
    }
}
