// Firebase stand-in: a holder whose field [i] does its own work in b().
package q4

class j_2(@JvmField val i: Step) {
    fun interface Step {
        fun b()
    }
}
