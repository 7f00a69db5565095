package io.gallero.sdk.core.contourdetector

import android.graphics.PointF

/**
 * A 2d line with start point and end point.
 */
data class Line2D(@JvmField val start: PointF, @JvmField val end: PointF)
