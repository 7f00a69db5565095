package io.gallero.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * For internal use only
 * Filter to use legacy filters
 * Must not be used by the client
 */
@Parcelize
data class LegacyFilter(
    var filterType: Int = 0
) : ParametricFilter(), Parcelable {

    /**
     * Must match the "LegacyFilter" branch in ParametricFilter.invoke.
     */
    override val _type = "LegacyFilter"

    // Secondary Constructor from Map<String, Any>
    constructor(source: Map<String, Any>) : this(
        filterType = if (source.contains("filterType")) (source["filterType"] as Number).toInt() else 0
    )

    // JSON constructor
    constructor(json: JSONObject) : this(toMap(json))

    companion object {
        // Default instance
        @JvmStatic
        fun default(): LegacyFilter = LegacyFilter()
    }

    /**
     * Returns a copy of the filter with its current parameters.
     * @returns A new [LegacyFilter] with the same parameter values.
     */
    fun copyFilter(): LegacyFilter {
        // A plain Int, so the copy shares no state with this instance.
        return LegacyFilter(
            filterType = this.filterType
        )
    }

    /**
     * Returns the base type so generic code can copy it; copyFilter keeps the precise type.
     */
    override fun cloneFilter(): ParametricFilter{
        return this.copyFilter()
    }

    /**
     * Creates a JSON representation of the current [LegacyFilter].
     * @returns A [JSONObject] containing the [LegacyFilter]'s type and its parameter (properties)
     * names and values as key-value pairs.
     */
    override fun toJson(): JSONObject {
        // Written with "_type" so the object can round-trip through ParametricFilter.invoke.
        val json = JSONObject()
        json.put("_type", this._type)
        json.put("filterType", this.filterType)
        return json
    }
}
