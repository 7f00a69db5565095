/*
 * Checks the blur estimator and the document quality analyzer on a sharp pattern page and its
 * blurred copy, through both the bitmap and NV21 paths. It also checks how the analyzer treats a
 * blank page.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Color
import io.gallero.sdk.nv21
import io.gallero.sdk.pageImage
import io.gallero.sdk.process.model.DocumentQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EstimatorsTest {

    /** A light page of 4x4 dark marks every 12 pixels. */
    private val sharp = pageImage(120, 120, 0, 0, 120, 120, page = 230).apply {
        for (y in 0 until 120) for (x in 0 until 120) if (x % 12 in 4..7 && y % 12 in 4..7) setPixel(x, y, Color.rgb(30, 30, 30))
    }
    /**
     * Scaling down to 24x24 with filtering and back up to 120x120 smears each 4x4 mark, since the
     * factor of 5 leaves under one pixel per mark.
     */
    private val blurred = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(sharp, 24, 24, true), 120, 120, true)

    @Test
    fun blurredPageHasHigherBlurAndLowerGrade() {
        val blur = NativeBlurEstimator()
        val sharpBlur = blur.estimate(nv21(sharp), 120, 120, 0)
        val blurredBlur = blur.estimateInBitmap(blurred, 90)
        assertTrue(blurredBlur > sharpBlur)
        // The same image through the bitmap path must match the NV21 estimate within .01.
        assertEquals(sharpBlur, blur.estimateInBitmap(sharp, 0), .01f)

        val analyzer = NativeDocumentQualityAnalyzer()
        val sharpQuality = analyzer.analyzeInBitmap(sharp, 0)!!
        val blurredQuality = analyzer.analyze(nv21(blurred), 120, 120, 0)!!
        assertNotEquals(DocumentQuality.NO_DOCUMENT, blurredQuality)
        // This check needs DocumentQuality to order a poorer grade below a better one.
        assertTrue(blurredQuality < sharpQuality)
    }

    @Test
    fun blankPageIsNoDocumentUntilNoSymbolsAreNeeded() {
        val analyzer = NativeDocumentQualityAnalyzer()
        val blank = pageImage(120, 120, 0, 0, 0, 0, background = 230)
        assertEquals(DocumentQuality.NO_DOCUMENT, analyzer.analyzeInBitmap(blank, 0))
        analyzer.minEstimatedNumberOfSymbolsForNoDocument = 0
        // A uniform page of grey 230 holds no symbols. Dropping the required minimum to zero turns
        // its NO_DOCUMENT result into VERY_POOR.
        assertEquals(DocumentQuality.VERY_POOR, analyzer.analyzeInBitmap(blank, 0))
    }
}
