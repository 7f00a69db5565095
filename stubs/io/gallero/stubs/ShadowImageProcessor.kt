// Stand-in for the Gallero native core under Robolectric: ImageProcessor's native functions,
// computed in plain Kotlin on the image that each handle holds.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import io.gallero.sdk.core.processor.ImageProcessor
import io.gallero.sdk.core.processor.ImageProcessor.ImageRotation
import io.gallero.sdk.imagefilters.BrightnessFilter
import io.gallero.sdk.imagefilters.ColorDocumentFilter
import io.gallero.sdk.imagefilters.ContrastFilter
import io.gallero.sdk.imagefilters.CustomBinarizationFilter
import io.gallero.sdk.imagefilters.GalleroBinarizationFilter
import io.gallero.sdk.imagefilters.GrayscaleFilter
import io.gallero.sdk.imagefilters.LegacyFilter
import io.gallero.sdk.imagefilters.OutputMode
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.imagefilters.WhiteBlackPointFilter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt

@Implements(ImageProcessor::class)
class ShadowImageProcessor {

    @Implementation fun ctorBitmap(bitmap: Bitmap): Long = Handles.add(Image.of(bitmap))

    @Implementation fun ctorNv21(nv21: ByteArray, width: Int, height: Int): Long = Handles.add(Image.nv21(nv21, width, height))

    @Implementation fun ctorEncodedBuffer(encodedBytes: ByteArray): Long = Handles.add(Image.decode(encodedBytes))

    @Implementation
    fun ctorPath(path: String): Long = Handles.add(Image.of(BitmapFactory.decodeFile(path) ?: throw IllegalArgumentException("Cannot read image $path")))

    /** Every step makes a new [Image], so the copy can share the current one. */
    @Implementation fun ctorClone(nativePtr: Long): Long = Handles.add(Handles.get<Image>(nativePtr))

    @Implementation fun dtor(nativePtr: Long) = Handles.drop(nativePtr)

    @Implementation
    fun applyFilter(nativePtr: Long, filter: ParametricFilter) = Handles.put(nativePtr, filtered(Handles.get(nativePtr), filter))

    /**
     * Maps the quad (normalized top-left, top-right, bottom-right, bottom-left) onto an upright
     * rectangle as wide as its longer horizontal edge and as high as its longer vertical edge.
     */
    @Implementation
    fun crop(nativePtr: Long, quad: List<PointF>) {
        val image = Handles.get<Image>(nativePtr)
        val (tl, tr, br, bl) = quad.map { PointF(it.x * image.width, it.y * image.height) }
        val width = maxOf(distance(tl, tr), distance(bl, br)).roundToInt().coerceAtLeast(1)
        val height = maxOf(distance(tl, bl), distance(tr, br)).roundToInt().coerceAtLeast(1)
        Handles.put(nativePtr, image.map(width, height) { x, y ->
            val u = (x + .5f) / width
            val v = (y + .5f) / height
            val sx = (1 - v) * ((1 - u) * tl.x + u * tr.x) + v * ((1 - u) * bl.x + u * br.x)
            val sy = (1 - v) * ((1 - u) * tl.y + u * tr.y) + v * ((1 - u) * bl.y + u * br.y)
            image.pixels[sy.toInt().coerceIn(0, image.height - 1) * image.width + sx.toInt().coerceIn(0, image.width - 1)]
        })
    }

    @Implementation
    fun resize(nativePtr: Long, longestEdge: Int) = Handles.put(nativePtr, Handles.get<Image>(nativePtr).scaledDown(longestEdge))

    @Implementation
    fun rotate(nativePtr: Long, mode: ImageRotation) = Handles.put(nativePtr, Handles.get<Image>(nativePtr).rotated(
        when (mode) {
            ImageRotation.ROTATION_NONE -> 0
            ImageRotation.ROTATION_90_CLOCKWISE -> 90
            ImageRotation.ROTATION_180 -> 180
            ImageRotation.ROTATION_90_COUNTERCLOCKWISE -> 270
        }
    ))

    @Implementation fun processedImage(nativePtr: Long): Bitmap = Handles.get<Image>(nativePtr).toBitmap()

    @Implementation
    fun saveProcessedImage(nativePtr: Long, path: String): Boolean {
        val bytes = encode(Handles.get(nativePtr), path.substringAfterLast('.')) ?: return false
        return try {
            File(path).writeBytes(bytes)
            true
        } catch (e: IOException) {
            false
        }
    }

    @Implementation
    fun encodedProcessedImage(nativePtr: Long, format: String): ByteArray? = encode(Handles.get(nativePtr), format)

    private fun encode(image: Image, extension: String): ByteArray? {
        val format = when (extension.lowercase()) {
            "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            else -> return null
        }
        val out = ByteArrayOutputStream()
        return if (image.toBitmap().compress(format, jpegQuality, out)) out.toByteArray() else null
    }

    private fun filtered(image: Image, filter: ParametricFilter): Image = when (filter) {
        is GrayscaleFilter -> stretched(image, filter.borderWidthFraction, filter.blackOutliersFraction, filter.whiteOutliersFraction, true)
        is ColorDocumentFilter -> stretched(image, filter.borderWidthFraction, filter.blackOutliersFraction, filter.whiteOutliersFraction, false)
        is BrightnessFilter -> perChannel(image) { it + (filter.brightness * 255).roundToInt() }
        is ContrastFilter -> perChannel(image) { ((it - 128) * (1 + filter.contrast)).roundToInt() + 128 }
        is WhiteBlackPointFilter -> perChannel(image) {
            ((it - filter.blackPoint * 255) * 255 / ((filter.whitePoint - filter.blackPoint) * 255)).roundToInt()
        }
        is GalleroBinarizationFilter -> binarized(image, otsuThreshold(image.luminance()), filter.outputMode)
        is CustomBinarizationFilter -> binarized(image, (filter.threshold * 255).roundToInt(), filter.outputMode)
        is LegacyFilter -> when (filter.filterType) {
            1 -> filtered(image, GrayscaleFilter())
            2 -> filtered(image, GalleroBinarizationFilter())
            else -> image
        }
    }

    private fun perChannel(image: Image, change: (Int) -> Int) = image.map(image.width, image.height) { x, y ->
        val pixel = image.pixels[y * image.width + x]
        argb(change(pixel shr 16 and 0xFF), change(pixel shr 8 and 0xFF), change(pixel and 0xFF))
    }

    /**
     * Stretches the luminance levels between the outlier percentiles, measured inside the
     * border, to 0..255: on the luminance alone, or on each colour channel.
     */
    private fun stretched(image: Image, border: Double, blackOutliers: Double, whiteOutliers: Double, gray: Boolean): Image {
        val lum = image.luminance()
        val bx = (image.width * border).toInt()
        val by = (image.height * border).toInt()
        val inner = if (bx * 2 < image.width && by * 2 < image.height) {
            image.crop(bx, by, image.width - 2 * bx, image.height - 2 * by).luminance()
        } else {
            lum.copyOf()
        }
        inner.sort()
        val black = inner[(blackOutliers * (inner.size - 1)).toInt()]
        val white = inner[((1 - whiteOutliers) * (inner.size - 1)).toInt()]
        val range = maxOf(1, white - black)
        val stretch = { value: Int -> (value - black) * 255 / range }
        if (gray) return Image.gray(image.width, image.height, IntArray(lum.size) { clamp(stretch(lum[it])) })
        return perChannel(image, stretch)
    }

    /** Pure black and white at the threshold, or a short grey ramp around it. */
    private fun binarized(image: Image, threshold: Int, mode: OutputMode): Image {
        val lum = image.luminance()
        return Image.gray(image.width, image.height, IntArray(lum.size) {
            when (mode) {
                OutputMode.BINARY -> if (lum[it] > threshold) 255 else 0
                OutputMode.ANTIALIASED -> clamp((lum[it] - threshold + 8) * 255 / 16)
            }
        })
    }

    companion object {
        private var jpegQuality = 80

        @JvmStatic @Implementation fun getDefaultJpegQuality(): Int = jpegQuality

        @JvmStatic @Implementation fun setDefaultJpegQuality(value: Int) {
            jpegQuality = value
        }
    }
}
