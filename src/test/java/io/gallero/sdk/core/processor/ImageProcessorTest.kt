/*
 * Checks ImageProcessor on synthetic pages. It covers a full filter, crop, resize and rotate job
 * read as a bitmap, bytes and a file, pure black-and-white binarization, unknown extensions, bad
 * input, and output being given only once.
 */
package io.gallero.sdk.core.processor

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import io.gallero.sdk.imagefilters.ParametricFilter
import io.gallero.sdk.pageImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageProcessorTest {

    @get:Rule val folder = TemporaryFolder()

    @Test
    fun scanJobFiltersCropsResizesRotatesAndEncodes() {
        // A 60x40 page at (20, 10) with a dark mark in its top-left corner.
        val image = pageImage(100, 60, 20, 10, 80, 50)
        for (y in 10 until 20) for (x in 20 until 35) image.setPixel(x, y, Color.rgb(40, 40, 40))
        val processor = ImageProcessor(image)
        processor.applyFilter(ParametricFilter.grayscaleFilter())
        // These are the page's normalised corners: 0.2 * 100 = 20 and 10 / 60 of 60 = 10, so the
        // crop is the 60x40 page. resize(30) then halves it to 30x20.
        processor.crop(listOf(PointF(.2f, 10 / 60f), PointF(.8f, 10 / 60f), PointF(.8f, 50 / 60f), PointF(.2f, 50 / 60f)))
        processor.resize(30)
        processor.rotate(ImageProcessor.ImageRotation.ROTATION_90_CLOCKWISE)
        // Copies are taken before any output, because a processor that has produced its output is
        // disposed, and copying it afterwards throws IllegalArgumentException.
        val forBytes = ImageProcessor(processor)
        val forFile = ImageProcessor(processor)

        val result = processor.processedImage()!!
        // Rotation turns 30x20 into 20x30. A clockwise turn moves (x, y) to (19 - y, x), so the
        // halved mark at x 0..7, y 0..4 lands at x 15..19, y 0..7, which contains (18, 2).
        assertEquals(20, result.width)
        assertEquals(30, result.height)
        // The mark turned from the top-left to the top-right; the levels are stretched to 0..255.
        assertEquals(Color.BLACK, result.getPixel(18, 2))
        assertEquals(Color.WHITE, result.getPixel(2, 2))
        assertEquals(Color.WHITE, result.getPixel(10, 20))

        val png = forBytes.encodedProcessedImage("png")!!
        val decoded = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(Color.BLACK, decoded.getPixel(18, 2))
        assertEquals(Color.WHITE, decoded.getPixel(2, 2))

        val file = File(folder.root, "scan.jpg")
        // JPEG is lossy, so the saved file is checked only by its size.
        assertTrue(forFile.saveProcessedImage(file.path))
        val saved = BitmapFactory.decodeFile(file.path)
        assertEquals(20, saved.width)
        assertEquals(30, saved.height)
    }

    @Test
    fun binarizationGivesOnlyBlackAndWhite() {
        val gradient = pageImage(64, 8, 0, 0, 0, 0)
        // Red, green and blue rise with x up to 252, 189 and 126, so the row runs from dark to
        // light and must yield both black and white.
        for (x in 0 until 64) for (y in 0 until 8) gradient.setPixel(x, y, Color.rgb(x * 4, x * 3, x * 2))
        for (filter in listOf(ParametricFilter.galleroBinarizationFilter(), ParametricFilter.customBinarizationFilter())) {
            val result = ImageProcessor(gradient).apply { applyFilter(filter) }.processedImage()!!
            val colours = (0 until 64).map { result.getPixel(it, 4) }.toSet()
            assertEquals(setOf(Color.BLACK, Color.WHITE), colours)
        }
    }

    @Test
    fun unknownExtensionGivesNothing() {
        // An unsupported extension gives no bytes, and saving returns false without leaving a
        // file.
        assertNull(ImageProcessor(pageImage(10, 10, 2, 2, 8, 8)).encodedProcessedImage("gif"))
        val file = File(folder.root, "scan.gif")
        assertFalse(ImageProcessor(pageImage(10, 10, 2, 2, 8, 8)).saveProcessedImage(file.path))
        assertFalse(file.exists())
    }

    @Test
    fun processorIsDisposedAfterItsOutput() {
        val processor = ImageProcessor(pageImage(10, 10, 2, 2, 8, 8))
        processor.processedImage()!!
        // The first output disposes the processor: later output is null, saving fails, and the
        // processor can no longer be copied.
        assertNull(processor.processedImage())
        assertFalse(processor.saveProcessedImage(File(folder.root, "late.png").path))
        assertThrows(IllegalArgumentException::class.java) { ImageProcessor(processor) }
    }

    @Test
    fun invalidInputThrows() {
        // Ten bytes are far too few for a 100x60 image, and three bytes are no decodable image.
        assertThrows(IllegalArgumentException::class.java) { ImageProcessor(ByteArray(10), 100, 60) }
        assertThrows(IllegalArgumentException::class.java) { ImageProcessor(byteArrayOf(1, 2, 3)) }
    }
}
