/*
 * Names the two binarization output modes, serialized as their constant names.
 */
package io.gallero.sdk.imagefilters

enum class OutputMode {
    BINARY, ANTIALIASED;

    fun toJson(): String = name
    companion object {
        @JvmStatic
        fun fromJson(json: String): OutputMode = valueOf(json)
    }
}
