// Compose stand-in: drawing a circle on a draw scope.
package F

object b_2 {
    @JvmStatic
    fun e(scope: o0.b_2, color: Long, radius: Float, center: Long, style: Any?, flags: Int) {
        scope.A0().a().ops.add("circle ${java.lang.Long.toHexString(color)} $radius")
    }
}
