// Compose stand-in: the ripple layer.
package R

class t_2(source: U.j0_2, @JvmField val a: Boolean) {
    @JvmField
    val c = source
}
