package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.dalratix.docv.capturesdk.common.session.SessionManager

/**
 * The "powered by" line at the foot of a screen, left out when the config removes the logo.
 */
internal class BrandLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun setPowerByText(text: String) = setText(text)

    fun setupLayout() {
        gravity = Gravity.CENTER
        setPadding(0, 16, 0, 16)
        isVisible = !SessionManager.config().config.removeIdCheckLogo
    }
}
