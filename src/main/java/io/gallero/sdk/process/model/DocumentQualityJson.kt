/*
 * Forwards JSON string parsing to DocumentQuality; unknown names throw IllegalArgumentException.
 */
package io.gallero.sdk.process.model

object DocumentQualityJson {
    @JvmStatic fun fromJson(value: String) = DocumentQuality.fromJson(value)
}
