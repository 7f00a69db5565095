// Stand-in for the Gallero native core under Robolectric: ContourDetector's and
// ImageProcessorConfiguration's native functions, a plain page detection in Kotlin.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.core.contourdetector.DocumentDetectionStatus
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.core.processor.ImageProcessorConfiguration
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlin.math.abs
import kotlin.math.acos

@Implements(ImageProcessorConfiguration::class)
class ShadowImageProcessorConfiguration {
    @Implementation fun initModel() {
        modelLoaded = true
    }

    companion object {
        @Volatile var modelLoaded = false
    }
}

@Implements(ContourDetector::class)
class ShadowContourDetector {

    private class Detector {
        var acceptedSizeScore = 0.0
        var acceptedAngleScore = 0.0
        var acceptedBrightnessThreshold = 0
        var requiredAspectRatios = emptyList<PageAspectRatio>()
        var rectOfInterest = doubleArrayOf(0.0, 0.0, 1.0, 1.0)
        /** The last camera frame's own corners, when it found a page. */
        var previousCorners: List<PointF>? = null
    }

    @Implementation
    fun ctor(useMlBased: Boolean): Long =
        if (useMlBased && !ShadowImageProcessorConfiguration.modelLoaded) 0L else Handles.add(Detector())

    @Implementation fun dtor(nativeImplPtr: Long) = Handles.drop(nativeImplPtr)

    @Implementation
    fun detect(nativeImplPtr: Long, bitmap: Bitmap): DetectionResult? = detect(Handles.get(nativeImplPtr), Image.of(bitmap), false)

    @Implementation
    fun detectNV21(nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int): DetectionResult? =
        detect(Handles.get(nativeImplPtr), Image.nv21Luminance(nv21, width, height), true)

    @Implementation
    fun detectNV21InArea(
        nativeImplPtr: Long, nv21: ByteArray, width: Int, height: Int,
        areaLeft: Int, areaTop: Int, areaWidth: Int, areaHeight: Int, orientation: Int
    ): DetectionResult? {
        val area = Image.nv21Luminance(nv21, width, height).crop(areaLeft, areaTop, areaWidth, areaHeight)
        return detect(Handles.get(nativeImplPtr), area.rotated(orientation), true)
    }

    @Implementation
    fun resetPolygonHistory(ptr: Long) {
        Handles.get<Detector>(ptr).previousCorners = null
    }

    @Implementation
    fun setAcceptedSizeScore(nativeImplPtr: Long, acceptedSizeScore: Double) {
        Handles.get<Detector>(nativeImplPtr).acceptedSizeScore = acceptedSizeScore
    }

    @Implementation
    fun setAcceptedAngleScore(nativeImplPtr: Long, acceptedAngleScore: Double) {
        Handles.get<Detector>(nativeImplPtr).acceptedAngleScore = acceptedAngleScore
    }

    @Implementation
    fun setAcceptedBrightnessThreshold(nativeImplPtr: Long, acceptedBrightnessThreshold: Int) {
        Handles.get<Detector>(nativeImplPtr).acceptedBrightnessThreshold = acceptedBrightnessThreshold
    }

    @Implementation
    fun setRequiredAspectRatios(nativeImplPtr: Long, requiredAspectRatios: List<PageAspectRatio>) {
        Handles.get<Detector>(nativeImplPtr).requiredAspectRatios = requiredAspectRatios
    }

    @Implementation
    fun setRectOfInterest(nativeImplPtr: Long, x: Double, y: Double, width: Double, height: Double) {
        Handles.get<Detector>(nativeImplPtr).rectOfInterest = doubleArrayOf(x, y, width, height)
    }

    private fun detect(detector: Detector, image: Image, camera: Boolean): DetectionResult {
        val (x, y, w, h) = detector.rectOfInterest.toList()
        val left = (x * image.width).toInt().coerceIn(0, image.width - 1)
        val top = (y * image.height).toInt().coerceIn(0, image.height - 1)
        val area = image.crop(left, top,
            (w * image.width).toInt().coerceIn(1, image.width - left), (h * image.height).toInt().coerceIn(1, image.height - top))
        val lum = area.luminance()
        val brightness = lum.average().toInt()

        fun nothing(status: DocumentDetectionStatus): DetectionResult {
            if (camera) detector.previousCorners = null
            return DetectionResult(status, emptyList(), emptyList(), 0.0, emptyList(), emptyList(), brightness)
        }
        if (brightness < detector.acceptedBrightnessThreshold) return nothing(DocumentDetectionStatus.ERROR_TOO_DARK)
        if (lum.minOrNull() == lum.maxOrNull()) return nothing(DocumentDetectionStatus.ERROR_NOTHING_DETECTED)
        val threshold = otsuThreshold(lum)

        // The page's extreme pixels: least x+y, greatest x-y, greatest x+y, least x-y.
        val own = MutableList(4) { PointF() }
        val best = FloatArray(4) { Float.NEGATIVE_INFINITY }
        for (i in lum.indices) {
            if (lum[i] <= threshold) continue
            val px = (left + i % area.width).toFloat()
            val py = (top + i / area.width).toFloat()
            floatArrayOf(-px - py, px - py, px + py, py - px).forEachIndexed { k, key ->
                if (key > best[k]) {
                    best[k] = key
                    own[k] = PointF(px, py)
                }
            }
        }
        val previous = detector.previousCorners
        val corners = if (camera && previous != null) {
            own.zip(previous) { a, b -> PointF((a.x + b.x) / 2, (a.y + b.y) / 2) }
        } else {
            own
        }
        if (camera) detector.previousCorners = own

        val normalized = corners.map { PointF(it.x / image.width, it.y / image.height) }
        val (tl, tr, br, bl) = normalized
        val sizeScore = 100 * polygonArea(corners) / (area.width * area.height)
        val angleScore = 100 * (1 - corners.indices.maxOf { cornerDeviation(corners, it) } / 90)
        val sides = corners.indices.map { distance(corners[it], corners[(it + 1) % 4]) }
        val ratio = (sides[0] + sides[2]) / (sides[1] + sides[3])
        val centreX = corners.sumOf { it.x.toDouble() } / 4 - (left + area.width / 2.0)
        val centreY = corners.sumOf { it.y.toDouble() } / 4 - (top + area.height / 2.0)
        val status = when {
            sizeScore < detector.acceptedSizeScore -> DocumentDetectionStatus.OK_BUT_TOO_SMALL
            angleScore < detector.acceptedAngleScore -> DocumentDetectionStatus.OK_BUT_BAD_ANGLES
            detector.requiredAspectRatios.isNotEmpty() &&
                detector.requiredAspectRatios.all { abs(ratio / (it.width / it.height) - 1) > 0.1 } -> DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO
            abs(centreX) > area.width / 4.0 || abs(centreY) > area.height / 4.0 -> DocumentDetectionStatus.OK_BUT_OFF_CENTER
            else -> DocumentDetectionStatus.OK
        }
        return DetectionResult(
            status,
            corners.map { Point(Math.round(it.x), Math.round(it.y)) },
            normalized,
            minOf(sizeScore, angleScore),
            listOf(Line2D(tl, tr), Line2D(bl, br)),
            listOf(Line2D(tl, bl), Line2D(tr, br)),
            brightness
        )
    }

    private fun polygonArea(corners: List<PointF>) =
        abs(corners.indices.sumOf { corners[it].x.toDouble() * corners[(it + 1) % 4].y - corners[(it + 1) % 4].x.toDouble() * corners[it].y }) / 2

    /** How far the angle at corner [i] is from 90 degrees. */
    private fun cornerDeviation(corners: List<PointF>, i: Int): Double {
        val c = corners[i]
        val a = corners[(i + 3) % 4]
        val b = corners[(i + 1) % 4]
        val dot = (a.x - c.x).toDouble() * (b.x - c.x) + (a.y - c.y).toDouble() * (b.y - c.y)
        val cos = (dot / (distance(a, c) * distance(b, c))).coerceIn(-1.0, 1.0)
        return abs(Math.toDegrees(acos(cos)) - 90)
    }
}
