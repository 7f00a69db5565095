package io.gallero.sdk

/**
 * The ratio of a page's width to its height, given as both sides.
 */
open class AspectRatio(val width: Double, val height: Double)
