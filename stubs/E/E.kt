// Kotlin runtime helper stand-in: string building.
package E

object G_2 {
    @JvmStatic
    fun j(number: Int, prefix: String, suffix: String): String = prefix + number + suffix
}
