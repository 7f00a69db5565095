package io.gallero.sdk.core.contourdetector

/**
 * Detection status.
 */
enum class DocumentDetectionStatus {
    /**
     * Document detected and it is perfect in all ways.
     */
    OK,

    /**
     * Document detected but it's @{Polygon} is too small.
     */
    OK_BUT_TOO_SMALL,

    /**
     * Document detected but some of its angles are not perfect.
     */
    OK_BUT_BAD_ANGLES,

    /**
     * Document detected but it's @{Polygon} aspect ratio is not fitting the required one.
     */
    OK_BUT_BAD_ASPECT_RATIO,

    /**
     * Document detected but it is not centered.
     */
    OK_BUT_OFF_CENTER,

    /**
     * Could not detect any document on input image.
     */
    ERROR_NOTHING_DETECTED,

    /**
     * Background is too dark.
     */
    ERROR_TOO_DARK,

    /**
     * Background is too noisy.
     */
    ERROR_TOO_NOISY;

    /**
     * Serialises as the bare constant name, so renaming a constant breaks previously stored values
     * read back by fromJson.
     */
    fun toJson(): String {
        return this.name
    }

    companion object {

        @JvmStatic
        fun fromJson(json: String): DocumentDetectionStatus {
            // valueOf throws IllegalArgumentException for any string that is not an exact,
            // case-sensitive constant name.
            return DocumentDetectionStatus.valueOf(json)
        }

    }
}
