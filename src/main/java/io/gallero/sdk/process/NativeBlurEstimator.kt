/*
 * Scores the blur of an image in native code, with one entry point each for NV21, BGR, JPEG and
 * Bitmap input. Each public method calls runDisposing, whose lambda gets a Long native handle.
 * That handle is passed as the first argument to the matching external function, and the Double
 * result is narrowed to Float.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import io.gallero.core.SelfDisposable

class NativeBlurEstimator: SelfDisposable() {

    private external fun calcBlur(coreInstancePtr: Long, nv21: ByteArray, width: Int, height: Int, orientation: Int): Double
    private external fun calcBlurBGR(coreInstancePtr: Long, bgr: ByteArray, width: Int, height: Int, orientation: Int): Double
    private external fun calcBlurJPEG(coreInstancePtr: Long, jpeg: ByteArray, width: Int, height: Int, orientation: Int): Double
    private external fun calcBlurBitmap(coreInstancePtr: Long, bitmap: Bitmap, orientation: Int): Double

    /**
     * These are SelfDisposable overrides implemented natively: ctor yields a Long handle and dtor
     * accepts one.
     */
    external override fun ctor(): Long
    external override fun dtor(coreInstancePtr: Long)

    fun estimate(nv21: ByteArray, width: Int, height: Int, orientation: Int): Float {
        return runDisposing {
            calcBlur(
                it, nv21, width, height, orientation).toFloat()
        }
    }

    fun estimateInBGR(bgr: ByteArray, width: Int, height: Int, orientation: Int): Float {
        return runDisposing {
            calcBlurBGR(
                it, bgr, width, height, orientation).toFloat()
        }
    }

    fun estimateInJPEG(jpeg: ByteArray, width: Int, height: Int, orientation: Int): Float {
        return runDisposing {
            calcBlurJPEG(
                it, jpeg, width, height, orientation).toFloat()
        }
    }

    /**
     * Bitmap carries its own size, so only orientation is passed alongside it.
     */
    fun estimateInBitmap(bitmap: Bitmap, orientation: Int): Float {
        return runDisposing {
            calcBlurBitmap(
                it, bitmap, orientation).toFloat()
        }
    }
}
