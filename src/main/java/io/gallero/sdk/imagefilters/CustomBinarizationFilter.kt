/*
 * Holds a binarization output mode and a threshold. The map constructor reads the mode as a string
 * through OutputMode.fromJson, and toJson writes it back through OutputMode.toJson, so those two
 * must stay inverse for the JSON round trip.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Binarization at the caller's luminance threshold (0..1).
 */
@Parcelize
data class CustomBinarizationFilter (
    var outputMode: OutputMode = OutputMode.BINARY,
    var threshold: Double = 0.5
): ParametricFilter(), Parcelable {
    override val _type = "CustomBinarizationFilter"

    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("outputMode")) {
            // The mode must arrive as a String. A missing mode gives BINARY and a missing
            // threshold gives 0.5, matching the primary defaults.
            OutputMode.fromJson(source["outputMode"] as String)
        } else {
            OutputMode.BINARY
        },
        if (source.containsKey("threshold")) {
            (source["threshold"] as Number).toDouble()
        } else {
            0.5
        },
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", "CustomBinarizationFilter")
        json.put("outputMode", outputMode.toJson())
        json.put("threshold", threshold)
        return json
    }

    companion object {
        @JvmStatic fun default() = CustomBinarizationFilter()
    }
}
