/*
 * Carries the output mode of a binarization filter and moves it between a JSON object, a key-value
 * map and the primary constructor. The JSONObject constructor goes through the map constructor,
 * and toJson writes the keys that the map constructor reads.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Gallero binarization image filter.
 * */
@Parcelize
data class GalleroBinarizationFilter (
    var outputMode: OutputMode = OutputMode.BINARY
): ParametricFilter(), Parcelable {
    override val _type = "GalleroBinarizationFilter"

    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("outputMode")) {
            // Throws if the stored name matches no OutputMode constant, because fromJson relies on
            // the enum's valueOf.
            OutputMode.fromJson(source["outputMode"] as String)
        } else {
            OutputMode.BINARY
        }
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", "GalleroBinarizationFilter")
        json.put("outputMode", outputMode.toJson())
        return json
    }

    companion object {
        @JvmStatic
        fun default() = GalleroBinarizationFilter()
    }
}
