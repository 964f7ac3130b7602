// Compose stand-in: the ripple layer and its radius.
package R

import kotlin.math.hypot

class t_2(source: U.j0_2, @JvmField val a: Boolean) {
    @JvmField
    val c = source
}

object l {
    /** Half the diagonal of [size], with 10dp more when [bounded]. */
    @JvmStatic
    fun a(scope: o0.b_2, bounded: Boolean, size: Long): Float {
        val radius = hypot(l0.f_2.d(size), l0.f_2.b(size)) / 2f
        return if (bounded) radius + scope.u0(10f) else radius
    }
}
