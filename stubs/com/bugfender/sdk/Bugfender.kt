package com.bugfender.sdk

import android.content.Context
import android.util.Log

/**
 * Stand-in for the Bugfender remote-logging service (the served com.bugfender.sdk:android 0.8.4
 * lacks the calls made here): nothing is sent anywhere, log lines and device keys go to logcat.
 */
object Bugfender {
    @JvmStatic
    fun init(context: Context, appKey: String, debug: Boolean) {}

    @JvmStatic
    fun c() {}

    @JvmStatic
    fun setDeviceString(key: String, value: String?) {
        Log.i("Bugfender", "device $key=$value")
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
