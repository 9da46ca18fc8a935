/*
 * Turns the camera binding outcome into fragment actions: success schedules a capture 2000 ms
 * later with false, and failure logs the exception and shows its message.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import com.dalratix.docv.capturesdk.common.logger.AppLogger

internal class CameraBindingCallback(private val fragment: ScannerFragment) :
    (Boolean, Exception?) -> Unit {
    override fun invoke(success: Boolean, exception: Exception?) {
        if (success) {
            fragment.scheduleCapture(2000L, false)
        } else {
            AppLogger.logError("SDLT_SF", "Use case binding failed", exception)
            fragment.showError(
                exception?.localizedMessage
                    ?: "Camera Binding Failed With Empty Exception Message"
            )
        }
    }
}
