/*
 * Converts output modes to and from their exact constant-name strings for JSON.
 */
package io.gallero.imagefilters

enum class OutputMode {
    BINARY,
    ANTIALIASED;

    companion object {
        @JvmStatic
        fun fromJson(json: String): OutputMode {
            // Unknown or differently cased names throw IllegalArgumentException.
            return valueOf(json)
        }
    }

    fun toJson(): String {
        return name
    }
}
