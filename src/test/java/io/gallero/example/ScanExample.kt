package io.gallero.example

import android.graphics.BitmapFactory
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.ContourDetectorSettings
import io.gallero.sdk.core.processor.ImageProcessor
import io.gallero.sdk.core.processor.ImageProcessorConfiguration
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.process.NativeBlurEstimator
import io.gallero.sdk.process.NativeDocumentQualityAnalyzer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Scans an image file as an app does: finds the page, crops to it, makes it grayscale and saves it.
 * Not part of the test run; start it by name:
 * mvn -B -q test -Dtest=ScanExample -Dimage=page.jpg -Dout=scan.png
 */
@RunWith(RobolectricTestRunner::class)
class ScanExample {

    @Test
    fun scan() {
        // Returns instead of failing, so a run without -Dimage passes with only a message.
        val image = System.getProperty("image") ?: return println("No image given: add -Dimage=<file>")
        val out = System.getProperty("out") ?: "scan.png"
        val bitmap = BitmapFactory.decodeFile(image) ?: return println("Cannot read the image $image")

        // The detector of the default settings needs the model: without this call, detect throws
        // IllegalStateException.
        ImageProcessorConfiguration.initModelBased()
        val detection = ContourDetector(ContourDetectorSettings.Builder().build().type).detect(image)
        println("Detection: ${detection?.status} ${detection?.polygon}")

        val processor = ImageProcessor(image)
        // polygonF holds the corners as fractions of the image size, as crop takes them; an empty
        // one means no page, and the whole image is kept.
        if (detection != null && detection.polygonF.isNotEmpty()) processor.crop(detection.polygonF)
        processor.applyFilter(ParametricFilter.grayscaleFilter())

        println("Blur: ${NativeBlurEstimator().estimateInBitmap(bitmap, 0)}")
        println("Quality: ${NativeDocumentQualityAnalyzer().analyzeInBitmap(bitmap, 0)}")
        println(if (processor.saveProcessedImage(out)) "Written to $out" else "Could not write $out")
    }
}
