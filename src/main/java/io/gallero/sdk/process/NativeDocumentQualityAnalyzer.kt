/*
 * Rates document image quality through a native analyzer, taking NV21, BGR, JPEG or Bitmap input.
 * Each analyze call and setter passes the native instance pointer through runDisposing. The two
 * tuning properties are also kept on the Kotlin side, and configureNative copies them into a
 * native instance.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import io.gallero.core.SelfDisposable
import io.gallero.sdk.process.model.DocumentQuality

class NativeDocumentQualityAnalyzer : SelfDisposable() {
    private external fun setAnalyzerImageSizeLimit(coreInstancePtr: Long, sizeLimit: Int)
    private external fun setMinEstimatedNumberOfSymbolsForNoDocument(coreInstancePtr: Long, minEstimatedNumberOfSymbolsForNoDocument: Int)

    private external fun analyzeNv21(
        coreInstancePtr: Long,
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): DocumentQuality?

    private external fun analyzeBGR(
        coreInstancePtr: Long,
        bgr: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): DocumentQuality?

    private external fun analyzeJPEG(
        coreInstancePtr: Long,
        jpeg: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): DocumentQuality?

    private external fun analyzeBitmap(
        coreInstancePtr: Long,
        bitmap: Bitmap,
        orientation: Int
    ): DocumentQuality?

    var minEstimatedNumberOfSymbolsForNoDocument: Int = 20
        set(value) {
            // The value is stored before the native call so configureNative can apply it to a
            // native instance.
            field = value
            runDisposing { setMinEstimatedNumberOfSymbolsForNoDocument(it, value) }
        }

    var analyzerImageSizeLimit: Int = 2500
        set(value) {
            field = value
            runDisposing { setAnalyzerImageSizeLimit(it, value) }
        }

    /**
     * The result comes straight from native code and may be null, so callers must handle a missing
     * rating.
     */
    fun analyze(
        nv21: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): DocumentQuality? = runDisposing { analyzeNv21(it, nv21, width, height, orientation) }

    fun analyzeInBGR(
        bgr: ByteArray,
        width: Int,
        height: Int,
        orientation: Int
    ): DocumentQuality? = runDisposing { analyzeBGR(it, bgr, width, height, orientation) }

    /**
     * Width and height are passed alongside the compressed JPEG bytes as well.
     */
    fun analyzeInJPEG(
            jpeg: ByteArray,
            width: Int,
            height: Int,
            orientation: Int
    ): DocumentQuality? = runDisposing { analyzeJPEG(it, jpeg, width, height, orientation) }

    fun analyzeInBitmap(
            bitmap: Bitmap,
            orientation: Int
    ): DocumentQuality? = runDisposing { analyzeBitmap(it, bitmap, orientation) }

    /**
     * Reads the current property values, so values set earlier are applied to this native pointer.
     */
    override fun configureNative(nativeImplPtr: Long) {
        setAnalyzerImageSizeLimit(nativeImplPtr, analyzerImageSizeLimit)
        setMinEstimatedNumberOfSymbolsForNoDocument(nativeImplPtr, minEstimatedNumberOfSymbolsForNoDocument)
    }

    /**
     * The pointer returned here is the one runDisposing hands to every external call, and dtor
     * releases it.
     */
    override external fun ctor(): Long
    override external fun dtor(coreInstancePtr: Long)
}
