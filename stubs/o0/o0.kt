// Compose stand-in: a draw scope whose canvas records what is drawn.
package o0

open class b_2(size: Long, private val density: Float) {
    class Canvas {
        @JvmField
        val ops = ArrayList<String>()

        fun e() { ops.add("save") }
        fun o() { ops.add("restore") }
        fun c(left: Float, top: Float, right: Float, bottom: Float, op: Int) { ops.add("clip $left $top $right $bottom") }
    }

    class DrawContext(@JvmField var size: Long) {
        @JvmField
        val a = Canvas()

        fun a(): Canvas = a
        fun b(): Long = size
        fun c(size: Long) { this.size = size }
    }

    private val context = DrawContext(size)

    fun o(): Long = context.size
    fun u0(dp: Float): Float = dp * density
    fun A0(): DrawContext = context
}
