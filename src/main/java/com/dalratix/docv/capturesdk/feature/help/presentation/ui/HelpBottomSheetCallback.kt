/*
 * Cancels user drags on a bottom sheet by setting the behavior it was given back to expanded as
 * soon as dragging begins, and logs every slide event.
 */
package com.dalratix.docv.capturesdk.feature.help.presentation.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalratix.docv.capturesdk.common.logger.AppLogger

internal class HelpBottomSheetCallback(private val behavior: BottomSheetBehavior<out View>) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Called repeatedly while the sheet moves, so this logs once per movement update.
        AppLogger.logDebug("SDLT_HB_SF", "onSlide")
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Keep the sheet expanded when the user starts dragging it
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
