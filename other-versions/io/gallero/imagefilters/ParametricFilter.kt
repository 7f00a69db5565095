package io.gallero.imagefilters

import android.os.Parcelable
import org.json.JSONObject

/**
 * Defines parametric image filters with adjustable parameters.
 *
 * This sealed class represents various image processing filters that can be parameterized.
 * Each filter type is implemented as a subclass, allowing for specific parameter configurations.
 *
 * @see WhiteBlackPointFilter
 * @see BrightnessFilter
 * @see ContrastFilter
 * @see GrayscaleFilter
 * @see ColorDocumentFilter
 * @see GalleroBinarizationFilter
 * @see CustomBinarizationFilter
 *
 * @property _type The type identifier for the filter, used for serialization and deserialization.
 */
sealed class ParametricFilter : Parcelable {

    /**
     * Key that invoke dispatches on; every subclass must use a distinct value equal to its branch
     * label.
     */
    abstract val _type: String

    // Abstract method
    open abstract fun cloneFilter(): ParametricFilter
    /**
     * Each implementation puts "_type" first so that its output, mapped back, selects the same
     * subclass in invoke.
     */
    open abstract fun toJson(): JSONObject


    /**
     * Each shortcut returns a new default instance on every call, so callers may change the
     * mutable fields freely.
     */
    companion object {

        /**
         * Creates a ParametricFilter instance from a map of key-value pairs, useful for deserialization from non-JSON sources.
         * @param source Map of parameters used to construct the filter.
         * @return A ParametricFilter instance based on the provided map.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any>): ParametricFilter {
            // A missing "_type", or one that is not a String, matches no branch and reaches the
            // throw. Adding a subclass requires a new branch here, as the sealed hierarchy is not
            // checked by this when.
            return when (source["_type"]) {
                "GalleroBinarizationFilter"   -> GalleroBinarizationFilter(source)
                "CustomBinarizationFilter"    -> CustomBinarizationFilter(source)
                "ColorDocumentFilter"         -> ColorDocumentFilter(source)
                "BrightnessFilter"            -> BrightnessFilter(source)
                "ContrastFilter"              -> ContrastFilter(source)
                "GrayscaleFilter"             -> GrayscaleFilter(source)
                "LegacyFilter"                -> LegacyFilter(source)
                "WhiteBlackPointFilter"       -> WhiteBlackPointFilter(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        /**
         * Creates a default [GalleroBinarizationFilter] instance with standard configuration.
         * @return Default GalleroBinarizationFilter.
         */
        @JvmStatic
        fun galleroBinarizationFilter(): GalleroBinarizationFilter = GalleroBinarizationFilter.default()

        /**
         * Creates a default [CustomBinarizationFilter] instance with standard configuration.
         * @return Default CustomBinarizationFilter.
         */
        @JvmStatic
        fun customBinarizationFilter(): CustomBinarizationFilter = CustomBinarizationFilter.default()

        /**
         * Creates a default [ColorDocumentFilter] instance with standard configuration.
         * @return Default ColorDocumentFilter.
         */
        @JvmStatic
        fun colorDocumentFilter(): ColorDocumentFilter = ColorDocumentFilter.default()

        /**
         * Creates a default [BrightnessFilter] instance with standard configuration.
         * @return Default BrightnessFilter.
         */
        @JvmStatic
        fun brightnessFilter(): BrightnessFilter = BrightnessFilter.default()

        /**
         * Creates a default [ContrastFilter] instance with standard configuration.
         * @return Default ContrastFilter.
         */
        @JvmStatic
        fun contrastFilter(): ContrastFilter = ContrastFilter.default()

        /**
         * Creates a default [GrayscaleFilter] instance with standard configuration.
         * @return Default GrayscaleFilter.
         */
        @JvmStatic
        fun grayscaleFilter(): GrayscaleFilter = GrayscaleFilter.default()

        /**
         * Creates a default [LegacyFilter] instance with standard configuration.
         * For internal use only
         * @return Default LegacyFilter.
         */
        @JvmStatic
        fun legacyFilter(): LegacyFilter = LegacyFilter.default()

        /**
         * Creates a default [WhiteBlackPointFilter] instance with standard configuration.
         * @return Default WhiteBlackPointFilter.
         */
        @JvmStatic
        fun whiteBlackPointFilter(): WhiteBlackPointFilter = WhiteBlackPointFilter.default()
    }
}
