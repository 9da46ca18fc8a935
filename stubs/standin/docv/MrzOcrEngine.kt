/*
 * Stand-in for the OCR engine that reads a passport's machine-readable zone (no served package reads
 * one). It reads no text: it tells from the page whether its foot holds the two machine-readable
 * lines and reports that as found, with no data.
 */
package standin.docv

import android.graphics.Bitmap
import android.graphics.Color
import com.dalratix.docv.capturesdk.core.extractor.ExtractorCallback

object MrzOcrEngine {

    /** Reports to [callback] whether the foot of [page] holds two machine-readable lines. */
    fun read(page: Bitmap, callback: ExtractorCallback) = callback.onRead(null, lines(page) == 2)

    /**
     * The lines of text across the bottom third of [page]: runs of at least 3 rows that are darker
     * than the page in at least 20 spots (characters) spread over four fifths of its width.
     */
    private fun lines(page: Bitmap): Int {
        val width = page.width
        val top = page.height * 2 / 3
        val pixels = IntArray(width * (page.height - top)).also { page.getPixels(it, 0, width, 0, top, width, page.height - top) }
        val luma = pixels.map { (Color.red(it) * 299 + Color.green(it) * 587 + Color.blue(it) * 114) / 1000 }
        val ink = luma.average() * 0.6
        val textRows = luma.chunked(width).map { row ->
            val dark = row.indices.filter { row[it] < ink }
            val spots = dark.zipWithNext().count { (a, b) -> b > a + 1 } + dark.size.coerceAtMost(1)
            if (spots >= 20 && dark.last() - dark.first() >= width * 4 / 5) '1' else '0'
        }
        return textRows.joinToString("").split('0').count { it.length >= 3 }
    }
}
