/*
 * Serves as the sealed base of the parametric image filters, each of which exposes a _type tag and
 * a toJson method. The companion invoke reads _type from a map and hands the whole map to the
 * matching subclass's map constructor, which fills that subclass's own fields. Each named helper
 * returns one subclass's default() instance.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import org.json.JSONObject

/**
 * Parametric image filters.
 * */
sealed class ParametricFilter: Parcelable {
    abstract val _type: String

    abstract fun toJson(): JSONObject

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any>): ParametricFilter = when (source["_type"]) {
            "GrayscaleFilter" -> GrayscaleFilter(source)
            "ContrastFilter" -> ContrastFilter(source)
            "BrightnessFilter" -> BrightnessFilter(source)
            "LegacyFilter" -> LegacyFilter(source)
            "WhiteBlackPointFilter" -> WhiteBlackPointFilter(source)
            "GalleroBinarizationFilter" -> GalleroBinarizationFilter(source)
            "ColorDocumentFilter" -> ColorDocumentFilter(source)
            "CustomBinarizationFilter" -> CustomBinarizationFilter(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        @JvmStatic fun galleroBinarizationFilter() = GalleroBinarizationFilter.default()
        @JvmStatic fun customBinarizationFilter() = CustomBinarizationFilter.default()
        @JvmStatic fun colorDocumentFilter() = ColorDocumentFilter.default()
        @JvmStatic fun brightnessFilter() = BrightnessFilter.default()
        @JvmStatic fun contrastFilter() = ContrastFilter.default()
        @JvmStatic fun grayscaleFilter() = GrayscaleFilter.default()
        @JvmStatic fun legacyFilter() = LegacyFilter.default()
        @JvmStatic fun whiteBlackPointFilter() = WhiteBlackPointFilter.default()
    }
}
