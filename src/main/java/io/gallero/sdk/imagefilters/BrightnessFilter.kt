/*
 * Holds a single brightness value. It can be built from a map or JSON object, written back to JSON
 * with its _type tag, and parcelled. A missing key gives 0.0, the same as the no-argument default.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Brightness from -1 (black) through 0 (unchanged) to 1 (white).
 */
@Parcelize
data class BrightnessFilter (
    var brightness: Double = 0.0
): ParametricFilter(), Parcelable {
    override val _type = "BrightnessFilter"

    /**
     * A present value may be any Number, so a JSON integer such as 1 becomes 1.0. A value of any
     * other type fails the cast.
     */
    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("brightness")) {
            (source["brightness"] as Number).toDouble()
        } else {
            0.0
        },
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", "BrightnessFilter")
        json.put("brightness", brightness)
        return json
    }

    companion object {
        @JvmStatic fun default() = BrightnessFilter()
    }
}
