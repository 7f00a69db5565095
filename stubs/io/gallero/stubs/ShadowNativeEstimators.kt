// Stand-in for the Gallero native core under Robolectric: NativeBlurEstimator's and
// NativeDocumentQualityAnalyzer's native functions, computed in plain Kotlin from the luminance.
// Both measures do not change when the image is turned, so orientation is not used.
package io.gallero.stubs

import android.graphics.Bitmap
import io.gallero.sdk.process.NativeBlurEstimator
import io.gallero.sdk.process.NativeDocumentQualityAnalyzer
import io.gallero.sdk.process.model.DocumentQuality
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * 1 / (1 + v / 100) for the variance v of the luminance's Laplacian: near 0 when sharp, 1 when flat.
 */
fun blur(image: Image): Double {
    val lum = image.luminance()
    val w = image.width
    val innerWidth = w - 2
    if (innerWidth < 1 || image.height < 3) return 1.0
    val laplacian = IntArray(innerWidth * (image.height - 2)) {
        val i = (it / innerWidth + 1) * w + it % innerWidth + 1
        lum[i - 1] + lum[i + 1] + lum[i - w] + lum[i + w] - 4 * lum[i]
    }
    val mean = laplacian.average()
    val variance = laplacian.sumOf { (it - mean) * (it - mean) } / laplacian.size
    return 1 / (1 + variance / 100)
}

@Implements(NativeBlurEstimator::class)
class ShadowNativeBlurEstimator {
    @Implementation fun ctor(): Long = Handles.add(Any())

    @Implementation fun dtor(coreInstancePtr: Long) = Handles.drop(coreInstancePtr)

    @Implementation
    fun calcBlur(coreInstancePtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): Double =
        blur(Image.nv21Luminance(nv21, width, height))

    @Implementation
    fun calcBlurBGR(coreInstancePtr: Long, bgr: ByteArray, width: Int, height: Int, orientation: Int): Double =
        blur(Image.bgr(bgr, width, height))

    @Implementation
    fun calcBlurJPEG(coreInstancePtr: Long, jpeg: ByteArray, width: Int, height: Int, orientation: Int): Double =
        blur(Image.decode(jpeg))

    @Implementation
    fun calcBlurBitmap(coreInstancePtr: Long, bitmap: Bitmap, orientation: Int): Double = blur(Image.of(bitmap))
}

@Implements(NativeDocumentQualityAnalyzer::class)
class ShadowNativeDocumentQualityAnalyzer {

    private class Analyzer {
        var sizeLimit = 0
        var minSymbols = 0
    }

    @Implementation fun ctor(): Long = Handles.add(Analyzer())

    @Implementation fun dtor(coreInstancePtr: Long) = Handles.drop(coreInstancePtr)

    @Implementation
    fun setAnalyzerImageSizeLimit(coreInstancePtr: Long, sizeLimit: Int) {
        Handles.get<Analyzer>(coreInstancePtr).sizeLimit = sizeLimit
    }

    @Implementation
    fun setMinEstimatedNumberOfSymbolsForNoDocument(coreInstancePtr: Long, minEstimatedNumberOfSymbolsForNoDocument: Int) {
        Handles.get<Analyzer>(coreInstancePtr).minSymbols = minEstimatedNumberOfSymbolsForNoDocument
    }

    @Implementation
    fun analyzeNv21(coreInstancePtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): DocumentQuality? =
        analyze(Handles.get(coreInstancePtr), Image.nv21Luminance(nv21, width, height))

    @Implementation
    fun analyzeBGR(coreInstancePtr: Long, bgr: ByteArray, width: Int, height: Int, orientation: Int): DocumentQuality? =
        analyze(Handles.get(coreInstancePtr), Image.bgr(bgr, width, height))

    @Implementation
    fun analyzeJPEG(coreInstancePtr: Long, jpeg: ByteArray, width: Int, height: Int, orientation: Int): DocumentQuality? =
        analyze(Handles.get(coreInstancePtr), Image.decode(jpeg))

    @Implementation
    fun analyzeBitmap(coreInstancePtr: Long, bitmap: Bitmap, orientation: Int): DocumentQuality? =
        analyze(Handles.get(coreInstancePtr), Image.of(bitmap))

    private fun analyze(analyzer: Analyzer, original: Image): DocumentQuality {
        val image = original.scaledDown(analyzer.sizeLimit)
        if (symbols(image) < analyzer.minSymbols) return DocumentQuality.NO_DOCUMENT
        val blur = blur(image)
        return when {
            blur < 0.1 -> DocumentQuality.EXCELLENT
            blur < 0.2 -> DocumentQuality.GOOD
            blur < 0.4 -> DocumentQuality.REASONABLE
            blur < 0.6 -> DocumentQuality.POOR
            else -> DocumentQuality.VERY_POOR
        }
    }

    /** The dark connected blobs that are small beside the image: 2 pixels up to 1% of its area. */
    private fun symbols(image: Image): Int {
        val lum = image.luminance()
        val threshold = otsuThreshold(lum)
        val w = image.width
        val seen = BooleanArray(lum.size) { lum[it] > threshold }
        var count = 0
        for (start in lum.indices) {
            if (seen[start]) continue
            seen[start] = true
            val stack = ArrayDeque(listOf(start))
            var size = 0
            while (stack.isNotEmpty()) {
                val i = stack.removeLast()
                size++
                for (n in intArrayOf(i - w, i + w, if (i % w > 0) i - 1 else -1, if (i % w < w - 1) i + 1 else -1)) {
                    if (n in lum.indices && !seen[n]) {
                        seen[n] = true
                        stack.addLast(n)
                    }
                }
            }
            if (size >= 2 && size <= lum.size / 100) count++
        }
        return count
    }
}
