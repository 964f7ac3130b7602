// Compose stand-in: a draw scope whose canvas records what is drawn.
package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.graphics.Canvas

open class DrawScope(size: Long, private val density: Float) {
    @JvmField
    val drawContext = DrawContext(size)

    val size: Long get() = drawContext.size

    fun toPx(dp: Float): Float = dp * density

    companion object {
        @JvmStatic
        fun drawCircle(scope: DrawScope, color: Long, radius: Float, center: Long, style: Any?, mask: Int) {
            // Only records colour and radius; Compose's drawCircle paints the circle, using
            // center, style and blend mode.
            scope.drawContext.canvas.ops.add("circle ${java.lang.Long.toHexString(color)} $radius")
        }
    }
}

class DrawContext(@JvmField var size: Long) {
    @JvmField
    val canvas = Canvas()

    @JvmField
    val transform = DrawTransform(canvas)
}

class DrawTransform(private val canvas: Canvas) {
    fun clipRect(left: Float, top: Float, right: Float, bottom: Float, clipOp: Int) {
        canvas.ops.add("clip $left $top $right $bottom")
    }
}
