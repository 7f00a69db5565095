/*
 * Holds three fractional parameters of a grayscale filter and converts them to and from JSON
 * through a key-value map. Each key the map constructor finds overrides its default (0.06, 0.0 and
 * 0.02), and a missing key keeps that default, so an empty map gives the same values as default().
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class GrayscaleFilter (
    var borderWidthFraction: Double = .06,
    var blackOutliersFraction: Double = .0,
    var whiteOutliersFraction: Double = .02
): ParametricFilter(), Parcelable {
    override val _type = "GrayscaleFilter"

    /**
     * Each value is cast to Number, so an integer such as 0 in the map becomes 0.0. A key that is
     * present but holds a non-numeric value throws a cast exception.
     */
    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("borderWidthFraction")) {
            (source["borderWidthFraction"] as Number).toDouble()
        } else {
            .06
        },
        if (source.containsKey("blackOutliersFraction")) {
            (source["blackOutliersFraction"] as Number).toDouble()
        } else {
            .0
        },
        if (source.containsKey("whiteOutliersFraction")) {
            (source["whiteOutliersFraction"] as Number).toDouble()
        } else {
            .02
        },
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", "GrayscaleFilter")
        json.put("borderWidthFraction", borderWidthFraction)
        json.put("blackOutliersFraction", blackOutliersFraction)
        json.put("whiteOutliersFraction", whiteOutliersFraction)
        return json
    }

    companion object {
        @JvmStatic fun default() = GrayscaleFilter()
    }
}
