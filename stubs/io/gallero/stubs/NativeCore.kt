// Stand-in for the Gallero native core under Robolectric: the handle registry and the pixel
// helpers that the shadows in this folder share. The real core is not part of this repository.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.hypot

/**
 * Native handles: each constructor registers its state under a fresh non-zero handle, dtor drops it.
 */
object Handles {
    private val next = AtomicLong(1)
    private val states = ConcurrentHashMap<Long, Any>()

    fun add(state: Any): Long = next.getAndIncrement().also { states[it] = state }

    fun put(handle: Long, state: Any) {
        states[handle] = state
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(handle: Long): T = (states[handle] ?: error("No native instance for handle $handle")) as T

    fun drop(handle: Long) {
        states.remove(handle)
    }
}

fun distance(a: PointF, b: PointF) = hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())

fun clamp(value: Int) = value.coerceIn(0, 255)

fun argb(r: Int, g: Int, b: Int) = (0xFF shl 24) or (clamp(r) shl 16) or (clamp(g) shl 8) or clamp(b)

fun luminance(argb: Int) = (299 * (argb shr 16 and 0xFF) + 587 * (argb shr 8 and 0xFF) + 114 * (argb and 0xFF)) / 1000

/**
 * An image as the core holds it: ARGB pixels, row by row.
 */
class Image(val width: Int, val height: Int, val pixels: IntArray) {

    fun luminance(): IntArray = IntArray(pixels.size) { luminance(pixels[it]) }

    fun toBitmap(): Bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)

    /** Each pixel from the one that [source] gives for its output coordinates. */
    fun map(newWidth: Int, newHeight: Int, source: (Int, Int) -> Int) =
        Image(newWidth, newHeight, IntArray(newWidth * newHeight) { source(it % newWidth, it / newWidth) })

    fun crop(left: Int, top: Int, cropWidth: Int, cropHeight: Int) =
        map(cropWidth, cropHeight) { x, y -> pixels[(top + y) * width + left + x] }

    fun rotated(degreesClockwise: Int): Image = when (degreesClockwise) {
        90 -> map(height, width) { x, y -> pixels[(height - 1 - x) * width + y] }
        180 -> map(width, height) { x, y -> pixels[(height - 1 - y) * width + width - 1 - x] }
        270 -> map(height, width) { x, y -> pixels[x * width + width - 1 - y] }
        else -> this
    }

    /** Scaled down so that its longer side is at most [longestEdge]; a smaller image stays. */
    fun scaledDown(longestEdge: Int): Image {
        val scale = longestEdge.toDouble() / maxOf(width, height)
        if (scale >= 1) return this
        val newWidth = maxOf(1, (width * scale).toInt())
        val newHeight = maxOf(1, (height * scale).toInt())
        return map(newWidth, newHeight) { x, y -> pixels[(y * height / newHeight) * width + x * width / newWidth] }
    }

    companion object {
        fun gray(width: Int, height: Int, values: IntArray) =
            Image(width, height, IntArray(values.size) { argb(values[it], values[it], values[it]) })

        fun of(bitmap: Bitmap): Image {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return Image(bitmap.width, bitmap.height, pixels)
        }

        fun decode(encoded: ByteArray): Image =
            of(BitmapFactory.decodeByteArray(encoded, 0, encoded.size) ?: throw IllegalArgumentException("Cannot decode the image"))

        private fun checkSize(data: ByteArray, width: Int, height: Int, bytes: Int) {
            require(width > 0 && height > 0 && data.size >= bytes) { "Image data too short for ${width}x$height" }
        }

        /** The Y plane of an NV21 frame, as a grey image. */
        fun nv21Luminance(nv21: ByteArray, width: Int, height: Int): Image {
            checkSize(nv21, width, height, width * height * 3 / 2)
            return gray(width, height, IntArray(width * height) { nv21[it].toInt() and 0xFF })
        }

        /** An NV21 frame in colour: the Y plane, then interleaved V and U for each 2x2 block. */
        fun nv21(nv21: ByteArray, width: Int, height: Int): Image {
            checkSize(nv21, width, height, width * height * 3 / 2)
            return Image(width, height, IntArray(width * height) {
                val x = it % width
                val y = it / width
                val chroma = width * height + (y / 2) * width + (x / 2) * 2
                val lum = nv21[it].toInt() and 0xFF
                val v = (nv21[chroma].toInt() and 0xFF) - 128
                val u = (nv21[chroma + 1].toInt() and 0xFF) - 128
                argb(lum + (1.402 * v).toInt(), lum - (0.344 * u + 0.714 * v).toInt(), lum + (1.772 * u).toInt())
            })
        }

        /** Three bytes a pixel: blue, green, red. */
        fun bgr(bgr: ByteArray, width: Int, height: Int): Image {
            checkSize(bgr, width, height, width * height * 3)
            return Image(width, height, IntArray(width * height) {
                argb(bgr[3 * it + 2].toInt() and 0xFF, bgr[3 * it + 1].toInt() and 0xFF, bgr[3 * it].toInt() and 0xFF)
            })
        }
    }
}

/**
 * Otsu's threshold of luminance values: values up to it are one class, values above it the other.
 */
fun otsuThreshold(values: IntArray): Int {
    val histogram = IntArray(256)
    values.forEach { histogram[it]++ }
    val total = values.size.toDouble()
    val sum = (0..255).sumOf { it.toDouble() * histogram[it] }
    var lowCount = 0.0
    var lowSum = 0.0
    var best = -1.0
    var threshold = 0
    for (t in 0..254) {
        lowCount += histogram[t]
        lowSum += t.toDouble() * histogram[t]
        val highCount = total - lowCount
        if (lowCount == 0.0 || highCount == 0.0) continue
        val between = lowCount * highCount * Math.pow(lowSum / lowCount - (sum - lowSum) / highCount, 2.0)
        if (between > best) {
            best = between
            threshold = t
        }
    }
    return threshold
}
