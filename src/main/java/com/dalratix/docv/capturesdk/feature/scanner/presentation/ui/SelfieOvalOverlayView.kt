/*
 * Draws a dimmed overlay with a clear oval hole and an oval outline over its children. The overlay
 * is rendered once into a cached bitmap the size of the view and reused on each draw; onLayout
 * drops the cache so the next draw rebuilds it at the current size. The oval bounds come from
 * Utils.getSelfieGuidingBoxDimension, not from this view's size.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.utils.Utils

internal class SelfieOvalOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var strokeColor =
        ContextCompat.getColor(context, R.color.dalratix_orange)

    private val strokeWidth = resources.getInteger(R.integer.dalratix_selfie_stroke_width).toFloat()
    /**
     * Pulls the outline inward so it sits inside the hole; for example, a stroke width of 10 gives
     * an inset of 6 on each side.
     */
    private val strokeInset = strokeWidth - 4

    @Suppress("unused")
    private val selfieHalfRectHeightTop =
        resources.getInteger(R.integer.dalratix_selfie_h_top_size)

    @Suppress("unused")
    private val selfieHalfRectHeightBottom =
        resources.getInteger(R.integer.dalratix_selfie_h_bottom_size)

    @Suppress("unused")
    private val selfieHalfRectWidth =
        resources.getInteger(R.integer.dalratix_selfie_w_size)

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.dalratix_transparent_scanner)
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = strokeColor
        alpha = 1
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        strokeWidth = this@SelfieOvalOverlayView.strokeWidth
    }

    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, android.R.color.transparent)
        // SRC_OUT with a transparent source clears the destination pixels under the shape, which
        // punches the hole into the fill.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
    }

    private var overlayBitmap: Bitmap? = null

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Assumes the view has been laid out, because createBitmap rejects a zero width or height.
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val oCanvas = Canvas(overlayBitmap!!)
            val rectF = Utils.getSelfieGuidingBoxDimension()

            // Order matters: the fill is drawn first so the clearing oval and the outline have
            // destination pixels to act on.
            oCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)
            oCanvas.drawOval(rectF.left, rectF.top, rectF.right, rectF.bottom, clearPaint)
            oCanvas.drawOval(
                rectF.left + strokeInset,
                rectF.top + strokeInset,
                rectF.right - strokeInset,
                rectF.bottom - strokeInset,
                strokePaint
            )
        }
        // The bitmap is drawn after super.dispatchDraw so the overlay covers the children.
        canvas.drawBitmap(overlayBitmap!!, 0f, 0f, null)
    }

    override fun isInEditMode(): Boolean = true

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The cache is dropped on every layout pass, whether or not anything changed, so the
        // bitmap matches the current size.
        overlayBitmap = null
    }

    /**
     * Only the outline paint changes; the cached bitmap keeps the old colour until an onLayout
     * clears it and the next draw rebuilds it.
     */
    fun setStrokeColor(color: Int) {
        strokePaint.color = color
    }
}
