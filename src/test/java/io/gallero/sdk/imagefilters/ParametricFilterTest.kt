/*
 * Round-trips every filter type through toJson, the map factory, ParametricFilterJson and a
 * Parcel. It also checks that a map holding only _type gives each filter's defaults, and that an
 * unknown _type throws IllegalArgumentException.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcel
import io.gallero.sdk.common.toMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParametricFilterTest {

    /**
     * For the filters whose defaults appear in this document, these values differ from those
     * defaults, so a reader that ignores a key fails the equality checks.
     */
    private val filters = listOf(
        BrightnessFilter(0.25),
        ContrastFilter(-0.5),
        ColorDocumentFilter(.1, .01, .03),
        CustomBinarizationFilter(OutputMode.ANTIALIASED, 0.3),
        GalleroBinarizationFilter(OutputMode.ANTIALIASED),
        GrayscaleFilter(.1, .01, .03),
        LegacyFilter(2),
        WhiteBlackPointFilter(0.1, 0.9),
    )

    @Test
    fun everyFilterSurvivesJsonMapAndParcel() {
        for (filter in filters) {
            val map = filter.toJson().toMap()
            assertEquals(filter._type, map["_type"])
            // Equality relies on the data classes comparing their primary-constructor properties.
            assertEquals(filter, ParametricFilter(map))
            assertEquals(filter, ParametricFilterJson.fromJson(map))

            val parcel = Parcel.obtain()
            parcel.writeParcelable(filter, 0)
            // The parcel must be rewound before reading, or the read would start after the written
            // data.
            parcel.setDataPosition(0)
            assertEquals(filter, parcel.readParcelable(ParametricFilter::class.java.classLoader, ParametricFilter::class.java))
            parcel.recycle()
        }
    }

    @Test
    fun mapWithoutParametersGivesDefaults() {
        val defaults = listOf(
            ParametricFilter.brightnessFilter(),
            ParametricFilter.contrastFilter(),
            ParametricFilter.colorDocumentFilter(),
            ParametricFilter.customBinarizationFilter(),
            ParametricFilter.galleroBinarizationFilter(),
            ParametricFilter.grayscaleFilter(),
            ParametricFilter.legacyFilter(),
            ParametricFilter.whiteBlackPointFilter(),
        )
        for (filter in defaults) {
            assertEquals(filter, ParametricFilter(mapOf("_type" to filter._type)))
        }
    }

    @Test
    fun unknownTypeThrows() {
        assertThrows(IllegalArgumentException::class.java) { ParametricFilter(mapOf("_type" to "SepiaFilter")) }
    }
}
