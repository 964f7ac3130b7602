// kotlinx.serialization stand-in: decoder and encoder interfaces, holding the members TaggedCodec and TaggedEncoder override.
package M9

import L9.e_2
import N9.j0_2

/** Decoder. */
interface c_2 {
    fun H(): Boolean
    fun J(deserializer: J9.a_2): Any?
    fun L(enumDescriptor: e_2): Int
    fun b(): Boolean
    fun d(): Char
    fun f0(): Float
    fun h0(): Double
    fun k(descriptor: e_2): c_2
    fun z(): String
    fun a_6(descriptor: e_2): a_2
    fun E(): Long
    fun c0(): Byte
    fun e0(): Short
    fun m(): Int
}

/** Composite decoder. */
interface a_2 {
    fun A(descriptor: e_2, index: Int, deserializer: J9.a_2, previousValue: Any?): Any?
    fun G(descriptor: e_2, index: Int): Boolean
    fun I(descriptor: e_2, index: Int, deserializer: J9.a_2, previousValue: Any?): Any?
    fun M(descriptor: e_2, index: Int): String
    fun O(descriptor: j0_2, index: Int): c_2
    fun P(descriptor: j0_2, index: Int): Byte
    fun R(descriptor: e_2, index: Int): Int
    fun U(descriptor: e_2, index: Int): Double
    fun Z(descriptor: e_2, index: Int): Boolean
    fun f(descriptor: e_2, index: Int): Long
    fun q(descriptor: j0_2, index: Int): Float
    fun s(descriptor: j0_2, index: Int): Char
    fun w(descriptor: j0_2, index: Int): Short
}

/** Encoder. */
interface d_2 {
    fun F(enumDescriptor: e_2, index: Int)
    fun S(value: Int)
    fun T(serializer: J9.l, value: Any?)
    fun V(descriptor: e_2): d_2
    fun b0(value: Long)
    fun g0(value: String)
    fun i()
    fun n(value: Double)
    fun o(value: Short)
    fun p(value: Byte)
    fun r(value: Boolean)
    fun v(value: Float)
    fun x(value: Char)
    fun y()
    fun a(descriptor: e_2): b_2
    fun N(descriptor: e_2, index: Int): b_2
}

/** Composite encoder. */
interface b_2 {
    fun B(descriptor: e_2, index: Int, value: Double)
    fun C(descriptor: e_2, index: Int, value: Long)
    fun K(descriptor: j0_2, index: Int, value: Byte)
    fun Q(descriptor: j0_2, index: Int, value: Char)
    fun W(descriptor: j0_2, index: Int, value: Float)
    fun X(descriptor: e_2, index: Int, value: String)
    fun Y(descriptor: e_2, index: Int, value: Boolean)
    fun a0(descriptor: j0_2, index: Int, value: Short)
    fun d0(descriptor: e_2, index: Int, serializer: J9.l, value: Any?)
    fun j(descriptor: e_2, index: Int, serializer: J9.l, value: Any?)
    fun t(descriptor: j0_2, index: Int): d_2
    fun u(index: Int, value: Int, descriptor: e_2)
    fun e(descriptor: e_2)
}
