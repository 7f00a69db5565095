/*
 * Holds the three fractions of the colour document filter and converts them between maps, JSON and
 * Parcels. Each fallback in the map constructor repeats the primary constructor's default, so a
 * map holding only _type equals default(). Change both places together.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The contrast stretching of [GrayscaleFilter], keeping colour.
 */
@Parcelize
data class ColorDocumentFilter (
    var borderWidthFraction: Double = .06,
    var blackOutliersFraction: Double = .0,
    var whiteOutliersFraction: Double = .02
): ParametricFilter(), Parcelable {
    /**
     * This is not a primary-constructor property, so it takes no part in equals or in the parcel.
     * toJson writes the same literal instead.
     */
    override val _type = "ColorDocumentFilter"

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

    /**
     * The keys match the map constructor's, so toJson followed by toMap rebuilds an equal filter.
     */
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", "ColorDocumentFilter")
        json.put("borderWidthFraction", borderWidthFraction)
        json.put("blackOutliersFraction", blackOutliersFraction)
        json.put("whiteOutliersFraction", whiteOutliersFraction)
        return json
    }

    companion object {
        @JvmStatic fun default() = ColorDocumentFilter()
    }
}
