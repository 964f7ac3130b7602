// Compose stand-in: a canvas that records what is drawn, and colour with a new alpha.
package androidx.compose.ui.graphics

class Canvas {
    @JvmField
    val ops = ArrayList<String>()

    /**
     * Records the call only; Compose's Canvas saves drawing state.
     */
    fun save() { ops.add("save") }
    fun restore() { ops.add("restore") }
}

object Color {
    /** [color] as ARGB with its alpha byte replaced by [alpha] (0 to 1). */
    @JvmStatic
    fun copy(color: Long, alpha: Float): Long =
        (color and 0xffffffL) or (Math.round(alpha.coerceIn(0f, 1f) * 255).toLong() shl 24)
}
