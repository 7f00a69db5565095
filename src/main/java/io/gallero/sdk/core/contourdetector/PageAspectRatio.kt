/*
 * Deprecated subclass that passes width and height straight to the AspectRatio constructor and
 * adds nothing of its own.
 */
package io.gallero.sdk.core.contourdetector

import io.gallero.sdk.AspectRatio

@Deprecated(
    message = "This class is deprecated please use [AspectRatio] instead",
    replaceWith = ReplaceWith(expression = "AspectRatio"),
)
class PageAspectRatio(width: Double, height: Double): AspectRatio(width, height)
