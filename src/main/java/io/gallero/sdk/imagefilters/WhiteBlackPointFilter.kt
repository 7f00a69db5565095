/*
 * Holds black and white point levels for a parametric filter and converts them to and from JSON
 * tagged with the type name.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class WhiteBlackPointFilter(
        var blackPoint: Double = 0.0,
        var whitePoint: Double = 1.0
): ParametricFilter(), Parcelable {

    override val _type = "WhiteBlackPointFilter"

    /**
     * Absent keys take the primary constructor's defaults, but a present key must hold a Number or
     * the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
            if (source.containsKey("blackPoint")) (source["blackPoint"] as Number).toDouble() else 0.0,
            if (source.containsKey("whitePoint")) (source["whitePoint"] as Number).toDouble() else 1.0
    )

    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        @JvmStatic fun default() = WhiteBlackPointFilter()
    }

    /**
     * Writes the same keys the map constructor reads, so the values round-trip.
     */
    override fun toJson(): JSONObject = JSONObject().apply {
            put("_type", "WhiteBlackPointFilter")
            put("blackPoint", blackPoint)
            put("whitePoint", whitePoint)
    }
}
