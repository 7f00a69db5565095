/*
 * Checks page detection on synthetic pages. It covers corners found from bitmaps and JPEG bytes,
 * the status for dark, small and wrongly shaped pages, the model needed by the default type, and
 * corner averaging across camera frames.
 */
package io.gallero.sdk.core.contourdetector

import android.graphics.Bitmap
import android.graphics.Point
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.core.processor.ImageProcessorConfiguration
import io.gallero.sdk.nv21
import io.gallero.sdk.pageImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ContourDetectorTest {

    private val page = pageImage(100, 100, 4, 4, 96, 96)
    /**
     * The page is filled from 4 up to but not including 96, so its last pixel row and column are
     * 95.
     */
    private val drawnCorners = listOf(Point(4, 4), Point(95, 4), Point(95, 95), Point(4, 95))

    private fun assertNear(expected: List<Point>, actual: List<Point>) {
        assertEquals(4, actual.size)
        // Corners are compared pairwise in the listed order, each within two pixels on both axes.
        expected.zip(actual).forEach { (e, a) -> assertTrue("$a is not near $e", Math.abs(e.x - a.x) <= 2 && Math.abs(e.y - a.y) <= 2) }
    }

    @Test
    fun edgeBasedDetectorFindsThePage() {
        val detector = ContourDetector(ContourDetector.Type.EDGE_BASED)
        val result = detector.detect(page)!!
        assertEquals(DocumentDetectionStatus.OK, result.status)
        assertNear(drawnCorners, result.polygon)
        // polygonF is normalised by image size. For example, 4 / 100 = .04, and 95 / 100 = .95
        // lies within .01 of .96.
        assertEquals(.04f, result.polygonF[0].x, .01f)
        assertEquals(.96f, result.polygonF[2].y, .01f)

        val jpeg = ByteArrayOutputStream().also { page.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val fromJpeg = detector.detect(jpeg)!!
        assertEquals(DocumentDetectionStatus.OK, fromJpeg.status)
        assertNear(drawnCorners, fromJpeg.polygon)
    }

    @Test
    fun statusTellsWhatIsWrong() {
        val detector = ContourDetector(ContourDetector.Type.EDGE_BASED)
        // Grey 10 on a background of 30 leaves the frame too dark. A 40x40 page covers only 16% of
        // the 100x100 image. The square page misses the required 1 : 1.414 ratio.
        assertEquals(DocumentDetectionStatus.ERROR_TOO_DARK, detector.detect(pageImage(100, 100, 4, 4, 96, 96, 10, 30))!!.status)
        assertEquals(DocumentDetectionStatus.OK_BUT_TOO_SMALL, detector.detect(pageImage(100, 100, 30, 30, 70, 70))!!.status)
        detector.setRequiredAspectRatios(listOf(AspectRatio(1.0, 1.414)))
        assertEquals(DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO, detector.detect(page)!!.status)
    }

    @Test
    fun mlBasedDetectorNeedsItsModel() {
        val detector = ContourDetector(ContourDetectorSettings.Builder().build().type)
        // The default type from the settings builder needs the model. Detecting before
        // initModelBased throws IllegalStateException, and the same detector succeeds afterwards.
        assertThrows(IllegalStateException::class.java) { detector.detect(page) }
        ImageProcessorConfiguration.initModelBased()
        assertEquals(DocumentDetectionStatus.OK, detector.detect(page)!!.status)
    }

    @Test
    fun cameraFramesAverageTheirPolygonsUntilReset() {
        val detector = ContourDetector(ContourDetector.Type.EDGE_BASED)
        val moved = nv21(pageImage(100, 100, 16, 16, 100, 100))
        detector.detect(nv21(page), 100, 100)
        // The moved page spans 16 to 99, so each corner is the average of the two frames: (4 + 16)
        // / 2 = 10 and (95 + 99) / 2 = 97.
        assertNear(listOf(Point(10, 10), Point(97, 10), Point(97, 97), Point(10, 97)), detector.detect(moved, 100, 100)!!.polygon)
        detector.resetPolygonHistory()
        // After the reset, the same frame yields its own corners, 16 and 99.
        assertNear(listOf(Point(16, 16), Point(99, 16), Point(99, 99), Point(16, 99)), detector.detect(moved, 100, 100)!!.polygon)
    }
}
