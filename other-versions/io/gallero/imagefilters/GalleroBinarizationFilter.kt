package io.gallero.imagefilters

import android.os.Parcelable
import io.gallero.sdk.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A filter that converts an image to binary (black and white).
 *
 * @property outputMode Specifies the mode for binarization output.
 * Options are OutputMode.BINARY for black-and-white output or
 * OutputMode.ANTIALIASED for softer, grayscale edges.
 */
@Parcelize
data class GalleroBinarizationFilter(
    /**
     * Specifies the output mode for binarization.
     * - Options are `OutputMode.BINARY` for black-and-white, or `OutputMode.ANTIALIASED` for grayscale edges.
     * - Default: `OutputMode.BINARY`
     */
    var outputMode: OutputMode = OutputMode.BINARY
) : ParametricFilter(), Parcelable {

    /**
     * Must equal the "GalleroBinarizationFilter" label in ParametricFilter.invoke.
     */
    override val _type = "GalleroBinarizationFilter"

    // Secondary Constructor from Map<String, Any>
    constructor(source: Map<String, Any>) : this(
        outputMode = if (source.contains("outputMode")) OutputMode.fromJson(source["outputMode"] as String) else OutputMode.BINARY
    )

    // JSON constructor
    constructor(json: JSONObject) : this(toMap(json))

    /**
     * default() builds a new instance each time; fields are var, so a shared one could be changed
     * by a caller.
     */
    companion object {
        // Default instance
        @JvmStatic
        fun default(): GalleroBinarizationFilter = GalleroBinarizationFilter()
    }

    /**
     * Returns a copy of the filter with its current parameters.
     * @returns A new [GalleroBinarizationFilter] with the same parameter values.
     */
    override fun cloneFilter(): GalleroBinarizationFilter {
        // Overrides with a narrower return type, so here no separate copyFilter is needed.
        return GalleroBinarizationFilter(
            outputMode = this.outputMode
        )
    }

    /**
     * Creates a JSON representation of the current [GalleroBinarizationFilter].
     * @returns A [JSONObject] containing the [GalleroBinarizationFilter]'s type and its parameter (properties)
     * names and values as key-value pairs.
     */
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("_type", this._type)
        // The enum is stored as its name string, which the map constructor reads back through
        // OutputMode.fromJson.
        json.put("outputMode", this.outputMode.toJson())
        return json
    }
}
