/*
 * Wraps a single integer filter type for a legacy filter. The value is read from a map or JSON
 * object, falls back to 0 when the key is absent, and toJson writes it back under the same key.
 */
package io.gallero.sdk.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class LegacyFilter (
    var filterType: Int = 0
): ParametricFilter(), Parcelable {
    override val _type = "LegacyFilter"

    constructor(source: Map<String, Any>) : this(
        if (source.containsKey("filterType")) {
            (source["filterType"] as Number).toInt()
        } else {
            0
        },
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", "LegacyFilter")
        json.put("filterType", filterType)
        return json
    }

    companion object {
        @JvmStatic fun default() = LegacyFilter()
    }
}
