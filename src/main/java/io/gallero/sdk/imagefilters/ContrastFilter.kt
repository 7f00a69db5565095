/*
 * Holds a single contrast value that can be built from a map or JSON object, written back to JSON
 * with its _type tag, and parcelled. A missing key gives 0.0, as the no-argument default does.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Contrast from -1 (flat grey) through 0 (unchanged) to 1 (strongest).
 */
@Parcelize
data class ContrastFilter (
    var contrast: Double = 0.0
): ParametricFilter(), Parcelable {
    override val _type = "ContrastFilter"

    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("contrast")) {
            (source["contrast"] as Number).toDouble()
        } else {
            0.0
        },
    )

    /**
     * JSON goes through toMap, so it is read exactly as a map is.
     */
    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", "ContrastFilter")
        json.put("contrast", contrast)
        return json
    }

    companion object {
        @JvmStatic fun default() = ContrastFilter()
    }
}
