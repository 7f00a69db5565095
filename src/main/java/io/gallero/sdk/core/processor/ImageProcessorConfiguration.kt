/*
 * Exposes a public call that runs native model initialization.
 */
package io.gallero.sdk.core.processor

object ImageProcessorConfiguration {

    /**
     * The native library must be loaded first, or calls throw UnsatisfiedLinkError.
     */
    private external fun initModel()

    fun initModelBased() {
        initModel()
    }
}
