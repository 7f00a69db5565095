/*
 * Offers a named static entry point to ParametricFilter's map-based dispatch.
 */
package io.gallero.sdk.imagefilters

object ParametricFilterJson {
    @JvmStatic
    fun fromJson(source: Map<String, Any>): ParametricFilter = ParametricFilter(source)
}
