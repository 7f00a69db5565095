package io.gallero.core

/**
 * Base of the classes backed by a native instance: the handle is created on first use through
 * ctor() and configureNative(), shared by every later call, and released through dtor() once, when
 * the object is finalized.
 */
abstract class SelfDisposable {

    private var nativeImplPtr: Long = 0L

    protected abstract fun ctor(): Long

    protected abstract fun dtor(nativeImplPtr: Long)

    /**
     * Called once with a freshly created handle, before it is handed to any block.
     */
    protected open fun configureNative(nativeImplPtr: Long) {}

    /**
     * Synchronized so that two first calls create only one handle, and finalize cannot release the
     * handle while a block is using it.
     */
    @Synchronized
    protected fun <T> runDisposing(block: (Long) -> T): T {
        if (nativeImplPtr == 0L) {
            nativeImplPtr = ctor()
            configureNative(nativeImplPtr)
        }
        return block(nativeImplPtr)
    }

    @Synchronized
    protected fun finalize() {
        if (nativeImplPtr != 0L) {
            dtor(nativeImplPtr)
            // Cleared so that a second call releases nothing.
            nativeImplPtr = 0L
        }
    }
}
