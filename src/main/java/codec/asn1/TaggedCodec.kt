package codec.asn1

import E.G_2

import N9.j0_2

import android.graphics.Typeface

import ga.E_2

/**
 * Base encoder/decoder that rejects untyped values, plus byte-order and ASN.1 tag helpers.
 */
abstract class TaggedCodec(@JvmField val kind: Int) : M9.c_2, M9.a_2, M9.d_2, M9.b_2 {

    companion object {
        @JvmField
        @Volatile
        var instanceHolder: N7.a_2.a? = null

        @JvmField
        @Volatile
        var cacheHolder: b7.a_2.a? = null

        /** Reads a little-endian long at [offset]. */
        @JvmStatic
        fun littleEndianToLong(bs: ByteArray, offset: Int): Long {
            // The low word comes from the first four bytes and the high word from the next four.
            // Masking with 0xffffffffL stops a negative low int from sign-extending over the high
            // half. Example: bytes 01 00 00 00 00 00 00 00 read as 1L.
            val low = littleEndianToInt(bs, offset)
            return ((littleEndianToInt(bs, offset + 4).toLong() and 0xffffffffL) shl 32) or
                (low.toLong() and 0xffffffffL)
        }

        /** Writes [value] big-endian at [offset]. */
        @JvmStatic
        fun longToBigEndian(offset: Int, value: Long, bs: ByteArray) {
            // The high word is written first, so the most significant byte lands at [offset].
            intToBigEndian(bs, (value ushr 32).toInt(), offset)
            intToBigEndian(bs, (value and 0xffffffffL).toInt(), offset + 4)
        }

        /** Writes [value] little-endian at [offset]. */
        @JvmStatic
        fun longToLittleEndian(offset: Int, value: Long, bs: ByteArray) {
            // The low word is written first, which is the reverse of longToBigEndian.
            intToLittleEndian(bs, (0xffffffffL and value).toInt(), offset)
            intToLittleEndian(bs, (value ushr 32).toInt(), offset + 4)
        }

        /** Reads a big-endian int at [offset]. */
        @JvmStatic
        fun bigEndianToInt(bs: ByteArray, offset: Int): Int {
            // The first byte needs no mask, because shl 24 pushes its sign-extended bits out of
            // the int. Example: 12 34 56 78 reads as 0x12345678.
            val high = (bs[offset].toInt() shl 24) or
                ((bs[offset + 1].toInt() and 0xff) shl 16) or
                ((bs[offset + 2].toInt() and 0xff) shl 8)
            return (bs[offset + 3].toInt() and 0xff) or high
        }

        /** Throws unless [taggedObject] has the context-specific tag class (128). */
        @JvmStatic
        fun checkContextTag(taggedObject: E_2) {
            val tagClass = taggedObject.v
            // Only 64, 128 and 192 are named. Any other class value, including 0, is reported as
            // UNIVERSAL.
            if (tagClass != 128) {
                val found = when (tagClass) {
                    64 -> "APPLICATION"
                    128 -> "CONTEXT"
                    192 -> "PRIVATE"
                    else -> "UNIVERSAL"
                }
                throw IllegalStateException(y1.e_2.h("Expected ", "CONTEXT", " tag but found ", found))
            }
        }

        /** Formats a tag as "[CLASS number]". */
        @JvmStatic
        fun getTagText(tagClass: Int, tagNo: Int): String {
            // As in checkContextTag, an unrecognised tag class is shown as UNIVERSAL.
            return G_2.j(
                tagNo,
                when (tagClass) {
                    64 -> "[APPLICATION "
                    128 -> "[CONTEXT "
                    192 -> "[PRIVATE "
                    else -> "[UNIVERSAL "
                },
                "]",
            )
        }

        /** Writes [value] big-endian at [offset]. */
        @JvmStatic
        fun intToBigEndian(bs: ByteArray, value: Int, offset: Int) {
            // toByte keeps only the low 8 bits of each shifted value, so no masking is needed when
            // writing.
            bs[offset] = (value ushr 24).toByte()
            bs[offset + 1] = (value ushr 16).toByte()
            bs[offset + 2] = (value ushr 8).toByte()
            bs[offset + 3] = value.toByte()
        }

        /** Writes [value] little-endian at [offset]. */
        @JvmStatic
        fun intToLittleEndian(bs: ByteArray, value: Int, offset: Int) {
            bs[offset] = value.toByte()
            bs[offset + 1] = (value ushr 8).toByte()
            bs[offset + 2] = (value ushr 16).toByte()
            bs[offset + 3] = (value ushr 24).toByte()
        }

        /** Reads a little-endian int at [offset]. */
        @JvmStatic
        fun littleEndianToInt(bs: ByteArray, offset: Int): Int {
            // The top byte is left unmasked on purpose, since shl 24 discards its sign-extension
            // bits.
            val low = (bs[offset].toInt() and 0xff) or
                ((bs[offset + 1].toInt() and 0xff) shl 8) or
                ((bs[offset + 2].toInt() and 0xff) shl 16)
            return (bs[offset + 3].toInt() shl 24) or low
        }
    }

    override fun A(descriptor: L9.e_2, index: Int, deserializer: J9.a_2, previousValue: Any?): Any? {
        // H() returns true in this class, so this always decodes unless a subclass overrides H.
        return if (!deserializer.descriptor.c() && !H()) null else J(deserializer)
    }

    override fun B(descriptor: L9.e_2, index: Int, value: Double) {
        // encodeElement runs before the value is written. It is a no-op here, so subclasses that
        // track element position must override it.
        encodeElement(descriptor, index)
        n(value)
    }

    override fun C(descriptor: L9.e_2, index: Int, value: Long) {
        encodeElement(descriptor, index)
        b0(value)
    }

    override fun F(enumDescriptor: L9.e_2, index: Int) {
        // An enum is written as its index through encodeValue, which throws unless overridden.
        encodeValue(index)
    }

    /**
     * This goes through b() and decodeValue, so it throws in this base class.
     */
    override fun G(descriptor: L9.e_2, index: Int): Boolean = b()

    override fun H(): Boolean = true

    override fun I(descriptor: L9.e_2, index: Int, deserializer: J9.a_2, previousValue: Any?): Any? =
        J(deserializer)

    override fun J(deserializer: J9.a_2): Any? = deserializer.deserialize(this)

    override fun K(descriptor: j0_2, index: Int, value: Byte) {
        encodeElement(descriptor, index)
        p(value)
    }

    override fun L(enumDescriptor: L9.e_2): Int = decodeValue()

    override fun M(descriptor: L9.e_2, index: Int): String = z()

    override fun N(descriptor: L9.e_2, index: Int): M9.b_2 = a(descriptor)

    override fun O(descriptor: j0_2, index: Int): M9.c_2 = k(descriptor.i(index))

    override fun P(descriptor: j0_2, index: Int): Byte = c0()

    override fun Q(descriptor: j0_2, index: Int, value: Char) {
        encodeElement(descriptor, index)
        x(value)
    }

    override fun R(descriptor: L9.e_2, index: Int): Int = m()

    override fun S(value: Int) {
        encodeValue(value)
    }

    override fun T(serializer: J9.l, value: Any?) {
        serializer.serialize(this, value)
    }

    override fun U(descriptor: L9.e_2, index: Int): Double = h0()

    override fun V(descriptor: L9.e_2): M9.d_2 = this

    override fun W(descriptor: j0_2, index: Int, value: Float) {
        encodeElement(descriptor, index)
        v(value)
    }

    override fun X(descriptor: L9.e_2, index: Int, value: String) {
        encodeElement(descriptor, index)
        g0(value)
    }

    override fun Y(descriptor: L9.e_2, index: Int, value: Boolean) {
        encodeElement(descriptor, index)
        r(value)
    }

    /**
     * This always answers true, whatever the descriptor or index.
     */
    override fun Z(descriptor: L9.e_2, index: Int): Boolean = true

    override fun a_6(descriptor: L9.e_2): M9.a_2 = this

    override fun a0(descriptor: j0_2, index: Int, value: Short) {
        encodeElement(descriptor, index)
        o(value)
    }

    override fun b(): Boolean = decodeValue()

    override fun b0(value: Long) {
        encodeValue(value)
    }

    override fun d(): Char = decodeValue()

    override fun d0(descriptor: L9.e_2, index: Int, serializer: J9.l, value: Any?) {
        encodeElement(descriptor, index)
        T(serializer, value)
    }

    /**
     * Ending a structure needs no work in this base class.
     */
    override fun e(descriptor: L9.e_2) {}

    override fun f(descriptor: L9.e_2, index: Int): Long = E()

    override fun f0(): Float = decodeValue()

    override fun g0(value: String) {
        encodeValue(value)
    }

    override fun h0(): Double = decodeValue()

    override fun i() {
        // Nulls are always rejected here. A subclass that must encode null has to override this
        // method.
        throw J9.k_2("'null' is not supported by default")
    }

    override fun j(descriptor: L9.e_2, index: Int, serializer: J9.l, value: Any?) {
        encodeElement(descriptor, index)
        unnamed.d_2.a(this, serializer, value)
    }

    override fun k(descriptor: L9.e_2): M9.c_2 = this

    /**
     * The return type is Nothing, so every typed decoder that delegates here throws. A concrete
     * codec must override the decoders it supports.
     */
    open fun decodeValue(): Nothing {
        throw J9.k_2("${this::class} can't retrieve untyped values")
    }

    open fun encodeElement(descriptor: L9.e_2, index: Int) {}

    override fun n(value: Double) {
        encodeValue(value)
    }

    /**
     * Each primitive write arrives here boxed as Any. By default every value is rejected with its
     * runtime class in the message.
     */
    open fun encodeValue(value: Any) {
        throw J9.k_2("Non-serializable ${value::class} is not supported by ${this::class} encoder")
    }

    override fun o(value: Short) {
        encodeValue(value)
    }

    override fun p(value: Byte) {
        encodeValue(value)
    }

    override fun q(descriptor: j0_2, index: Int): Float = f0()

    override fun r(value: Boolean) {
        encodeValue(value)
    }

    override fun s(descriptor: j0_2, index: Int): Char = d()

    override fun t(descriptor: j0_2, index: Int): M9.d_2 {
        encodeElement(descriptor, index)
        return V(descriptor.i(index))
    }

    override fun u(index: Int, value: Int, descriptor: L9.e_2) {
        encodeElement(descriptor, index)
        S(value)
    }

    override fun v(value: Float) {
        encodeValue(value)
    }

    override fun w(descriptor: j0_2, index: Int): Short = e0()

    override fun x(value: Char) {
        encodeValue(value)
    }

    /**
     * This is a no-op in this class.
     */
    override fun y() {}

    override fun z(): String = decodeValue()

    override fun a(descriptor: L9.e_2): M9.b_2 = this

    abstract fun onFontRetrievalFailed(reason: Int)

    abstract override fun E(): Long

    abstract fun onFontRetrieved(typeface: Typeface, fromCache: Boolean)

    abstract fun setValue(target: K5.i, value: Float)

    abstract fun update(input: ByteArray, offset: Int, length: Int)

    abstract override fun c0(): Byte

    abstract override fun e0(): Short

    abstract fun contains(key: Key): Boolean

    abstract override fun m(): Int

    abstract fun get(key: Key): Any?

    abstract fun build(): T3.l

    abstract fun label(): String

    abstract fun getPolymorphicDeserializer(serializedClassName: String, baseClass: t9.c_2): J9.a_2?

    abstract fun getPolymorphicSerializer(baseClass: t9.c_2, value: Any?): J9.l?

    abstract fun getValue(target: K5.i): Float

    abstract fun transform(value: Short): Short

    abstract fun combine(first: Short, second: Short): Short
}
