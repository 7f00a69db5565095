package io.gallero.sdk

import android.graphics.Bitmap
import android.graphics.Color

/** A [width] x [height] image of [background] grey with a [page] grey rectangle from left, top to right, bottom. */
fun pageImage(width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int, background: Int = 40, page: Int = 210): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(background, background, background))
        // right and bottom are exclusive: 4 to 96 fills pixels 4 through 95.
        for (y in top until bottom) for (x in left until right) setPixel(x, y, Color.rgb(page, page, page))
    }

/** The image as an NV21 camera frame: its luminance, then neutral chroma. */
fun nv21(bitmap: Bitmap): ByteArray {
    // A Y plane of width*height bytes, then half as many chroma bytes at 128, the neutral value,
    // so 100x100 gives 15000 bytes.
    val frame = ByteArray(bitmap.width * bitmap.height * 3 / 2) { 128.toByte() }
    for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
        val pixel = bitmap.getPixel(x, y)
        frame[y * bitmap.width + x] = ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000).toByte()
    }
    return frame
}
