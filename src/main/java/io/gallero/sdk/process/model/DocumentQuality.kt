/*
 * Ranks document quality from NO_DOCUMENT to EXCELLENT, using constant names in JSON.
 */
package io.gallero.sdk.process.model

@Suppress("unused") enum class DocumentQuality {
    NO_DOCUMENT, VERY_POOR, POOR, REASONABLE, GOOD, EXCELLENT;

    fun toJson() = name

    companion object {
        @JvmStatic fun fromJson(json: String) = valueOf(json)
    }
}
