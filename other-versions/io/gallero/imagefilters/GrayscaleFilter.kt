package io.gallero.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Data class whose defaults (0.06, 0.0, 0.02) are repeated in the map constructor; changing one
 * without the other makes default() and a map lacking the key disagree.
 */
@Parcelize
data class GrayscaleFilter(
    /**
     * Specifies the fraction of the border width (relative to the image size) used to estimate the dominant color and contrast levels
     * of the document.
     * - Default: 0.06
     */
    var borderWidthFraction: Double = 0.06,

    /**
     * Specifies the lower percentile for contrast stretching.
     *  The value defines the fraction of darkest pixels to be treated as black level.
     * - Default: 0.0
     */
    var blackOutliersFraction: Double = 0.0,

    /**
     * Specifies the upper percentile for contrast stretching.
     *  The value defines the fraction of brightest pixels to be treated as white level.
     * - Default: 0.02
     */
    var whiteOutliersFraction: Double = 0.02
) : ParametricFilter(), Parcelable {

    /**
     * Serialized as the "_type" tag that ParametricFilter.invoke matches on, so renaming it breaks
     * reading back saved JSON.
     */
    override val _type = "GrayscaleFilter"

    // Secondary Constructor from Map<String, Any>
    constructor(source: Map<String, Any>) : this(
        borderWidthFraction = if (source.contains("borderWidthFraction")) (source["borderWidthFraction"] as Number).toDouble() else 0.06,
        blackOutliersFraction = if (source.contains("blackOutliersFraction")) (source["blackOutliersFraction"] as Number).toDouble() else 0.0,
        whiteOutliersFraction = if (source.contains("whiteOutliersFraction")) (source["whiteOutliersFraction"] as Number).toDouble() else 0.02
    )

    // JSON constructor
    constructor(json: JSONObject) : this(toMap(json))

    companion object {
        // Default instance
        @JvmStatic
        fun default(): GrayscaleFilter = GrayscaleFilter()
    }

    /**
     * Returns a copy of the filter with its current parameters.
     * @returns A new [GrayscaleFilter] with the same parameter values.
     */
    fun copyFilter(): GrayscaleFilter {
        // Builds a fresh instance from the three values; since all are Doubles, changing the copy
        // leaves the original untouched.
        return GrayscaleFilter(
            borderWidthFraction = this.borderWidthFraction,
            blackOutliersFraction = this.blackOutliersFraction,
            whiteOutliersFraction = this.whiteOutliersFraction
        )
    }

    /**
     * Widens copyFilter to the base type so callers holding a ParametricFilter can copy without
     * knowing the subclass.
     */
    override fun cloneFilter(): ParametricFilter{
        return this.copyFilter()
    }

    /**
     * Creates a JSON representation of the current [GrayscaleFilter].
     * @returns A [JSONObject] containing the [GrayscaleFilter]'s type and its parameter (properties)
     * names and values as key-value pairs.
     */
    override fun toJson(): JSONObject {
        // The keys written here must match those read by the map constructor, or values silently
        // fall back to defaults on the way back.
        val json = JSONObject()
        // Written first so the result can be passed through toMap back into
        // ParametricFilter.invoke.
        json.put("_type", this._type)
        json.put("borderWidthFraction", this.borderWidthFraction)
        json.put("blackOutliersFraction", this.blackOutliersFraction)
        json.put("whiteOutliersFraction", this.whiteOutliersFraction)
        return json
    }
}
