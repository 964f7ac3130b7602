// kotlinx.serialization stand-in: a descriptor with element descriptors.
package N9

interface j0_2 : L9.e_2 {
    fun i(index: Int): L9.e_2
}
