/*
 * Carries the contour detector type, chosen through Builder, which defaults to ML_BASED unless
 * useType changes it before build.
 */
package io.gallero.sdk.core.contourdetector

import io.gallero.sdk.core.contourdetector.ContourDetector.Type

class ContourDetectorSettings private constructor(
    val type: Type
) {

    private constructor(builder: Builder) : this(builder.type)

    class Builder {

        var type: Type = Type.ML_BASED
            private set

        // Returns this builder so calls chain; the last call wins.
        fun useType(type: Type) = apply {
            this.type = type
        }

        fun build() = ContourDetectorSettings(this)
    }
}
