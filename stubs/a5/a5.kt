// Google Play services stand-in: a location settings response and its states.
package a5

class e_2(@JvmField val a: Result) {
    class Result(@JvmField val v: States?)

    /** [u] GPS usable, [v] network location usable. */
    class States(@JvmField val u: Boolean, @JvmField val v: Boolean)
}
