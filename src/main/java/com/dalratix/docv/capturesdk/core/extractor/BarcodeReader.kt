package com.dalratix.docv.capturesdk.core.extractor

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedBarcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.pdf417.PDF417Reader

/**
 * Reads the PDF417 code on the back of a license from [bitmap] off the main thread with ZXing, then
 * reports what it encodes (or nothing found) to [callback] on the main thread.
 */
class BarcodeReader(
    private val bitmap: Bitmap,
    private val callback: ExtractorCallback
) : Thread("BarcodeReader") {

    override fun run() {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val barcode = try {
            ExtractedBarcode(PDF417Reader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text)
        } catch (e: ReaderException) {
            null
        }
        Handler(Looper.getMainLooper()).post { callback.onRead(barcode, barcode != null) }
    }
}
