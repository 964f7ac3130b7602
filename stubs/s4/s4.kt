// Firebase stand-in: a callable task body.
package s4

interface b_2 {
    fun interface a_2 {
        fun e(): Any?
    }
}
