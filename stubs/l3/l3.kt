// Stand-in for the utility class whose static TaggedEncoder reads before building its pool.
package l3

object j_2 {
    @JvmField
    val a_5 = "0123456789abcdef".toCharArray()
}
