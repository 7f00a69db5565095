package io.gallero.sdk.core.processor

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.imagefilters.ParametricFilter

/**
 * A high-level interface to apply a set of image processing operations.
 */
class ImageProcessor {

    /**
     * Handle to the native image state; set once by a constructor and never zero after
     * construction, since every constructor throws on a zero handle.
     */
    private val nativePtr: Long
    /**
     * Guards against freeing the native handle twice; once true, every operation returns early
     * instead of touching the freed pointer.
     */
    private var disposed: Boolean = false

    /**
     * Create an instance of the Image Processor from a `Bitmap`.
     * @param bitmap a bitmap to process.
     * @throws IllegalArgumentException in case of invalid input data.
     * @throws IllegalStateException in case of problems initializing underlying data structures.
     */
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class
    )
    constructor(bitmap: Bitmap) {
        nativePtr = ctorBitmap(bitmap)
        if (nativePtr == 0L) {
            throw IllegalStateException("Failed to create native resources.")
        }
    }

    /**
     * Create an instance of the Image Processor from bytes in NV21 format.
     * @param nv21 a raw byte buffer in NV21 format to process
     * @param width the width of the image
     * @param height the height of the image
     * @throws IllegalArgumentException in case of invalid input data.
     * @throws IllegalStateException in case of problems initializing underlying data structures.
     */
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class
    )
    constructor(nv21: ByteArray, width: Int, height: Int) {
        nativePtr = ctorNv21(nv21, width, height)
        if (nativePtr == 0L) {
            throw IllegalStateException("Failed to create native resources.")
        }
    }

    /**
     * Create an instance of the Image Processor from encoded bytes.
     * @param encodedBytes a buffer with encoded image data.
     * @throws IllegalArgumentException in case of invalid input data.
     * @throws IllegalStateException in case of problems initializing underlying data structures.
     */
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class
    )
    constructor(encodedBytes: ByteArray) {
        nativePtr = ctorEncodedBuffer(encodedBytes)
        if (nativePtr == 0L) {
            throw IllegalStateException("Failed to create native resources.")
        }
    }

    /**
     * Create an instance of the Image Processor as a value copy of another instance.
     * @param processor another instance of the Image Processor to copy state from.
     * @throws IllegalArgumentException in case of invalid input data.
     * @throws IllegalStateException in case of problems initializing underlying data structures.
     */
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class
    )
    constructor(processor: ImageProcessor) {
        // A disposed source's handle is already freed, so it is rejected before the native copy.
        require(!processor.disposed) { "The processor to copy is disposed." }
        nativePtr = ctorClone(processor.nativePtr)
        if (nativePtr == 0L) {
            throw IllegalStateException("Failed to create native resources.")
        }
    }

    /**
     * Create an instance of the Image Processor from an image file.
     * @param path an absolute path to the image file on disk.
     * @throws IllegalArgumentException in case of invalid input data.
     * @throws IllegalStateException in case of problems initializing underlying data structures.
     */
    @Throws(
        IllegalArgumentException::class,
        IllegalStateException::class
    )
    constructor(path: String) {
        nativePtr = ctorPath(path)
        if (nativePtr == 0L) {
            throw IllegalStateException("Failed to create native resources.")
        }
    }

    companion object {
        /**
         * The output quality when writing JPEG images during SDK's operation (from 0 to 100).
         * If you want to change default quality set a different value through this property.
         * Internally static/global value.
         */
        @JvmStatic
        var jpegQuality: Int
            get() = getDefaultJpegQuality()
            set(value) = setDefaultJpegQuality(value)

        @JvmStatic
        private external fun getDefaultJpegQuality(): Int

        @JvmStatic
        private external fun setDefaultJpegQuality(value: Int)
    }

    /**
     * Frees native memory if the caller never called dispose() or one of the terminal output
     * methods; relying on this delays release until garbage collection.
     */
    fun finalize() {
        dispose()
    }

    private external fun dtor(nativePtr: Long)

    private external fun ctorBitmap(bitmap: Bitmap): Long
    private external fun ctorNv21(nv21: ByteArray, width: Int, height: Int): Long
    private external fun ctorEncodedBuffer(encodedBytes: ByteArray): Long
    private external fun ctorPath(path: String): Long
    private external fun ctorClone(nativePtr: Long): Long

    private external fun applyFilter(nativePtr: Long, filter: ParametricFilter)
    private external fun crop(nativePtr: Long, quad: List<PointF>)
    private external fun resize(nativePtr: Long, longestEdge: Int)
    private external fun rotate(nativePtr: Long, mode: ImageRotation)
    private external fun processedImage(nativePtr: Long): Bitmap
    private external fun saveProcessedImage(nativePtr: Long, path: String): Boolean
    private external fun encodedProcessedImage(nativePtr: Long, format: String): ByteArray

    /**
     * The image rotation mode.
     */
    enum class ImageRotation {
        /**
         * Declaration order matters if native code maps these by ordinal; reordering could change
         * which rotation is applied.
         */
        ROTATION_NONE,
        ROTATION_90_CLOCKWISE,
        ROTATION_180,
        ROTATION_90_COUNTERCLOCKWISE
    }

    /**
     * Explicitly free native resources.
     */
    fun dispose() {
        // Setting the flag before dtor makes repeated dispose() calls, including the one from
        // finalize(), free the native state exactly once.
        if (!disposed) {
            disposed = true
            dtor(nativePtr)
        }
    }

    /**
     * Applies a [ParametricFilter] on an image.
     * The filter is being applied to the latest result of the previous image process
     * command or, if there were no commands so far, to the original image.
     * It modifies the result of the previous operations by reference.
     * The original image is not being changed.
     * An application of the filter starts a new image process.
     * @param filter a [ParametricFilter] to apply.
     */
    fun applyFilter(filter: ParametricFilter) {
        // Operations on a disposed instance are silently ignored rather than throwing.
        if (disposed) return
        applyFilter(nativePtr, filter)
    }

    /**
     * Crop image according to a given polygon.
     * @param polygon a list of `PointF` coordinates defining a crop polygon.
     */
    fun crop(polygon: List<PointF>) {
        if (disposed) return
        crop(nativePtr, polygon)
    }

    /**
     * Resize image to a max side length.
     * @param maxSize side length to fit the image into.
     */
    fun resize(maxSize: Int) {
        if (disposed) return
        resize(nativePtr, maxSize)
    }

    /**
     * Rotate image.
     * @param rotation a rotation mode.
     */
    fun rotate(rotation: ImageRotation) {
        if (disposed) return
        rotate(nativePtr, rotation)
    }

    /**
     * Retrieve the result of the previous image operation and free native resources.
     * The [ImageProcessor] instance must not be used after calling this method
     * because it releases native resources. If you need to transform another
     * image with the same operations, create a new instance of [ImageProcessor]
     * with another input image.
     *
     * @return the result of the image transform operations or a null object if the previously added
     * transform operations were most likely not successful.
     */
    fun processedImage(): Bitmap? {
        if (disposed) return null
        // The result is taken before dispose() runs, so the native handle is still valid for the
        // read; afterwards every call on this instance is a no-op or returns null/false.
        return processedImage(nativePtr).also { dispose() }
    }

    /**
     * Process the previous image operation and save the output to a file on disk.
     * The [ImageProcessor] instance must not be used after calling this method
     * because it releases native resources. If you need to transform another
     * image with the same operations, create a new instance of [ImageProcessor]
     * with another input image.
     *
     * @param path an absolute path to the image file on disk to write the result into.
     * @return true if the image was produced and written to disk successfully, false otherwise.
     */
    fun saveProcessedImage(path: String): Boolean {
        if (disposed) return false
        // Disposes even when saving fails, so a failed save cannot be retried on the same
        // instance.
        return saveProcessedImage(nativePtr, path).also { dispose() }
    }

    /**
     * Process the previous image operation, encode image data and save the output
     * into a byte array.
     * The [ImageProcessor] instance must not be used after calling this method
     * because it releases native resources. If you need to transform another
     * image with the same operations, create a new instance of [ImageProcessor]
     * with another input image.
     *
     * @param extension a file extension (or extension alias) to define the encoding format.
     * @return the result of image encoding or null if something went wrong.
     */
    fun encodedProcessedImage(extension: String): ByteArray? {
        if (disposed) return null
        // The extension string is passed through to native code unchanged to choose the encoder;
        // the instance is disposed whether or not encoding succeeds.
        return encodedProcessedImage(nativePtr, extension).also { dispose() }
    }
}
