package io.gallero.sdk.core.contourdetector

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.RestrictTo
import io.gallero.core.SelfDisposable
import io.gallero.sdk.AspectRatio
import java.io.IOException

/**
 * Wraps a native contour detector whose handle is created in ctor() and released through dtor();
 * every native call goes through runDisposing with that handle.
 */
class ContourDetector @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) constructor(
    private val contourDetectorType: Type
) : SelfDisposable() {

    enum class Type {
        EDGE_BASED,
        ML_BASED
    }

    data class Config(

        /**
         * Size score that is accepted to say there is a valid page in the image.
         */
        val acceptedSizeScore: Double = 80.0,

        /**
         * Angle score that is accepted to say there is a valid page in the image.
         */
        val acceptedAngleScore: Double = 75.0,

        /**
         * Brightness threshold that is accepted to say there is a valid page in the image.
         */
        val acceptedBrightnessThreshold: Int = 50,

        /**
         * Array of possible aspect ratios of a page.
         */
        val requiredAspectRatios: List<PageAspectRatio> = emptyList(),

        /**
         * Normalized rectangle that defines the area of the image
         * in which the detector searches for the page
         */
        val rectOfInterest: RectF = RectF(0f, 0f, 1f, 1f)

    )


    private external fun ctor(useMlBased: Boolean): Long
    external override fun dtor(nativeImplPtr: Long)

    private external fun detect(nativeImplPtr: Long, bitmap: Bitmap): DetectionResult?
    private external fun detectNV21(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int): DetectionResult?
    private external fun detectNV21InArea(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int, areaLeft: Int, areaTop: Int, areaWidth: Int, areaHeight: Int, orientation: Int): DetectionResult?
    private external fun resetPolygonHistory(ptr: Long)

    private external fun setAcceptedSizeScore(nativeImplPtr: Long, acceptedSizeScore: Double)
    private external fun setAcceptedAngleScore(nativeImplPtr: Long, acceptedAngleScore: Double)
    private external fun setAcceptedBrightnessThreshold(nativeImplPtr: Long, acceptedBrightnessThreshold: Int)
    private external fun setRequiredAspectRatios(nativeImplPtr: Long, requiredAspectRatios: List<PageAspectRatio>)
    private external fun setRectOfInterest(nativeImplPtr: Long, x: Double, y: Double, width: Double, height: Double)

    /**
     * A zero handle means native creation failed, so it is rejected here instead of being passed
     * to later native calls.
     */
    override fun ctor(): Long = ctor(contourDetectorType == Type.ML_BASED).let {
        if (it == 0L) throw IllegalStateException("Failed to create native resources.")
        it
    }

    /**
     * Kept on the Kotlin side so configureNative can replay every setting onto a freshly created
     * native handle.
     */
    private var config: Config = Config()

    /**
     * Called with a new native handle; pushes the whole current config so earlier setter calls are
     * not lost.
     */
    override fun configureNative(nativeImplPtr: Long) = applyConfig(nativeImplPtr)

    private fun applyConfig(nativeImplPtr: Long) {
        setAcceptedSizeScore(nativeImplPtr, config.acceptedSizeScore)
        setAcceptedAngleScore(nativeImplPtr, config.acceptedAngleScore)
        setAcceptedBrightnessThreshold(nativeImplPtr, config.acceptedBrightnessThreshold)
        setRequiredAspectRatios(nativeImplPtr, config.requiredAspectRatios)
        // The native side takes origin plus size, so the normalized rect is split into left, top,
        // width and height; the default 0,0,1,1 covers the whole image.
        setRectOfInterest(
            nativeImplPtr,
            config.rectOfInterest.left.toDouble(),
            config.rectOfInterest.top.toDouble(),
            config.rectOfInterest.width().toDouble(),
            config.rectOfInterest.height().toDouble()
        )
    }

    @Synchronized
    fun detect(nv21: ByteArray, width: Int, height: Int): DetectionResult? = runDisposing {
        detectNV21(it, nv21, width, height)
    }

    fun detectInArea(nv21: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect): DetectionResult? = runDisposing {
        // finderRect is passed as left, top, width and height in the same pixel space as the NV21
        // frame, followed by the frame orientation.
        detectNV21InArea(it, nv21, width, height, finderRect.left, finderRect.top, finderRect.width(), finderRect.height(), frameOrientation)
    }

    /**
     * Detect Document in a given image [data] -> jpg/png as byte array.
     *
     * Recommended Bitmap Config is Bitmap.Config.ARGB_8888
     */
    @Synchronized
    fun detect(data: ByteArray): DetectionResult? = runDisposing {
        // The bitmap is created here and recycled right after detection, so the result must not
        // depend on its pixels afterwards.
        val bitmap = createBitmapFromEncodedData(data)
        val result = detect(it, bitmap)
        bitmap.recycle()
        result
    }

    /**
     * Detect Document in a given image [fileName]
     *
     * Recommended Bitmap Config is Bitmap.Config.ARGB_8888
     */
    @Throws(IOException::class)
    @Synchronized
    fun detect(fileName: String): DetectionResult? = runDisposing {
        // Throws IOException when the file cannot be decoded, before any native detection runs.
        val bitmap = createBitmapFromEncodedFile(fileName)
        val result = detect(it, bitmap)
        bitmap.recycle()
        result
    }

    /**
     * Detect Document in a given image [bitmap]
     *
     * Recommended Bitmap Config is Bitmap.Config.ARGB_8888
     */
    @Synchronized
    fun detect(bitmap: Bitmap): DetectionResult? = runDisposing {
        detect(it, bitmap)
    }

    @Synchronized
    fun setAcceptedAngleScore(acceptedAngleScore: Double) {
        // Config is updated before the native call so that a handle recreated later receives the
        // same value.
        config = config.copy(acceptedAngleScore = acceptedAngleScore)
        runDisposing {
            setAcceptedAngleScore(it, acceptedAngleScore)
        }
    }

    @Synchronized
    fun setAcceptedSizeScore(acceptedSizeScore: Double) {
        config = config.copy(acceptedSizeScore = acceptedSizeScore)
        runDisposing {
            setAcceptedSizeScore(it, acceptedSizeScore)
        }
    }

    @Synchronized
    fun setAcceptedBrightnessThreshold(acceptedBrightnessThreshold: Int) {
        config = config.copy(acceptedBrightnessThreshold = acceptedBrightnessThreshold)
        runDisposing {
            setAcceptedBrightnessThreshold(it, acceptedBrightnessThreshold)
        }
    }


    /**
     * Set the desired aspect ratios of the documents to be detected
     *
     * @param requiredPageAspectRatios list of possible aspect ratios of documents to be detected
     */
    @Synchronized
    fun setRequiredAspectRatios(requiredPageAspectRatios: List<AspectRatio>) {
        // AspectRatio is converted to PageAspectRatio for both the stored config and the native
        // call; an empty list is stored and passed on as is.
        config = config.copy(requiredAspectRatios = requiredPageAspectRatios.map {
            PageAspectRatio(it.width, it.height)
        })
        runDisposing {
            setRequiredAspectRatios(it, config.requiredAspectRatios)
        }
    }

    @Synchronized
    fun setRectOfInterest(rectOfInterest: RectF) {
        config = config.copy(rectOfInterest = rectOfInterest)
        runDisposing {
            setRectOfInterest(it, rectOfInterest.left.toDouble(), rectOfInterest.top.toDouble(), rectOfInterest.width().toDouble(), rectOfInterest.height().toDouble())
        }
    }

    /**
     * Clears whatever polygon history the native detector keeps between calls, so the next
     * detection starts without it.
     */
    @Synchronized
    fun resetPolygonHistory() {
        runDisposing {
            resetPolygonHistory(it)
        }
    }

    companion object {
        /**
         * Helper method to create a Bitmap from an encoded ByteArray
         */
        @JvmStatic
        fun createBitmapFromEncodedData(data: ByteArray): Bitmap {
            // Both helpers decode to ARGB_8888 without dithering, the config the detect docs
            // recommend.
            val options = BitmapFactory.Options()
            options.inDither = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // decodeByteArray returns null on undecodable data; there is no null check here,
            // unlike the file variant.
            return BitmapFactory.decodeByteArray(data, 0, data.size, options)
        }

        /**
         * Helper method to create a Bitmap from a Document file
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createBitmapFromEncodedFile(fileName: String?): Bitmap {
            val options = BitmapFactory.Options()
            options.inDither = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            return BitmapFactory.decodeFile(fileName, options) ?: throw IOException("Can't open Bitmap")
        }
    }
}
