// Compose stand-in: the radius a ripple grows to.
package androidx.compose.material.ripple

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.hypot

/** Half the diagonal of [size], with 10dp more when [bounded]. */
fun getRippleEndRadius(scope: DrawScope, bounded: Boolean, size: Long): Float {
    val radius = hypot(Size.width(size), Size.height(size)) / 2f
    return if (bounded) radius + scope.toPx(10f) else radius
}
