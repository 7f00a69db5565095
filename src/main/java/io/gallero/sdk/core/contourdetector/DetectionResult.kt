/*
 * Holds one detection outcome: status, polygon in integer and float points, score, horizontal and
 * vertical lines, and average brightness.
 */
package io.gallero.sdk.core.contourdetector

import android.graphics.Point
import android.graphics.PointF

data class DetectionResult(
    val status: DocumentDetectionStatus,
    val polygon: List<Point>,
    val polygonF: List<PointF>,
    val detectionScore: Double,
    val horizontalLines: List<Line2D>,
    val verticalLines: List<Line2D>,
    val averageBrightness: Int
)
