// Compose stand-in: the interaction source of a ripple, holding its alpha state.
package U

class j0_2(@JvmField var alpha: Float) {
    fun d(): Any = alpha
}
