/*
 * Serves as a base for kotlinx.serialization encoders and decoders. Each primitive, string and
 * enum encode funnels into encodeValue, and boolean, char, float, double, string and enum decodes
 * funnel into decodeValue; both throw here. decodeByte, decodeShort, decodeInt and decodeLong are
 * left to subclasses. Element-level encodes call the encodeElement hook before the value encode,
 * and structures, collections and inline values all reuse this same instance. The companion adds
 * 32- and 64-bit byte-order conversions and ASN.1 tag-class checks and formatting.
 */
package codec.asn1

import android.graphics.Typeface

import asn1.ASN1TaggedObject

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import kotlin.reflect.KClass

/**
 * Base encoder/decoder that rejects untyped values, plus byte-order and ASN.1 tag helpers.
 */
abstract class TaggedCodec(@JvmField val kind: Int) : Decoder, CompositeDecoder, Encoder, CompositeEncoder {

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
            // The int at offset is the low half and the int at offset + 4 the high half. Each is
            // masked with 0xffffffffL so sign extension cannot spill into the other half. Bytes 01
            // 00 00 00 00 00 00 80 give halves 1 and 0x80000000, so the result is
            // 0x8000000000000001.
            val low = littleEndianToInt(bs, offset)
            return ((littleEndianToInt(bs, offset + 4).toLong() and 0xffffffffL) shl 32) or
                (low.toLong() and 0xffffffffL)
        }

        /** Writes [value] big-endian at [offset]. */
        @JvmStatic
        fun longToBigEndian(offset: Int, value: Long, bs: ByteArray) {
            // The high word goes first, so 0x0102030405060708 is written as bytes 01 02 03 04 05
            // 06 07 08 starting at offset; eight bytes must fit.
            intToBigEndian(bs, (value ushr 32).toInt(), offset)
            intToBigEndian(bs, (value and 0xffffffffL).toInt(), offset + 4)
        }

        /** Writes [value] little-endian at [offset]. */
        @JvmStatic
        fun longToLittleEndian(offset: Int, value: Long, bs: ByteArray) {
            // The low word goes first, so 0x0102030405060708 becomes 08 07 06 05 04 03 02 01.
            intToLittleEndian(bs, (0xffffffffL and value).toInt(), offset)
            intToLittleEndian(bs, (value ushr 32).toInt(), offset + 4)
        }

        /** Reads a big-endian int at [offset]. */
        @JvmStatic
        fun bigEndianToInt(bs: ByteArray, offset: Int): Int {
            // The first byte is not masked because the shift by 24 drops its sign-extended bits,
            // and it sets the sign of the result: FF 00 00 01 reads as 0xFF000001, which is
            // -16777215.
            val high = (bs[offset].toInt() shl 24) or
                ((bs[offset + 1].toInt() and 0xff) shl 16) or
                ((bs[offset + 2].toInt() and 0xff) shl 8)
            return (bs[offset + 3].toInt() and 0xff) or high
        }

        /** Throws unless [taggedObject] has the context-specific tag class (128). */
        @JvmStatic
        fun checkContextTag(taggedObject: ASN1TaggedObject) {
            // Tag classes are compared as 64, 128 and 192; any other value, 0 included, is named
            // UNIVERSAL in the message.
            val tagClass = taggedObject.tagClass
            if (tagClass != 128) {
                val found = when (tagClass) {
                    64 -> "APPLICATION"
                    128 -> "CONTEXT"
                    192 -> "PRIVATE"
                    else -> "UNIVERSAL"
                }
                throw IllegalStateException("Expected CONTEXT tag but found $found")
            }
        }

        /** Formats a tag as "[CLASS number]". */
        @JvmStatic
        fun getTagText(tagClass: Int, tagNo: Int): String {
            // (128, 3) gives "[CONTEXT 3]", and an unrecognised class such as 7 gives "[UNIVERSAL
            // 7]".
            return when (tagClass) {
                64 -> "[APPLICATION "
                128 -> "[CONTEXT "
                192 -> "[PRIVATE "
                else -> "[UNIVERSAL "
            } + tagNo + "]"
        }

        /** Writes [value] big-endian at [offset]. */
        @JvmStatic
        fun intToBigEndian(bs: ByteArray, value: Int, offset: Int) {
            // toByte keeps only the low eight bits, so each shift selects one byte; 0x12345678 is
            // written as 12 34 56 78.
            bs[offset] = (value ushr 24).toByte()
            bs[offset + 1] = (value ushr 16).toByte()
            bs[offset + 2] = (value ushr 8).toByte()
            bs[offset + 3] = value.toByte()
        }

        /** Writes [value] little-endian at [offset]. */
        @JvmStatic
        fun intToLittleEndian(bs: ByteArray, value: Int, offset: Int) {
            // Selects the bytes as intToBigEndian does but writes them in reverse order, so
            // 0x12345678 becomes 78 56 34 12.
            bs[offset] = value.toByte()
            bs[offset + 1] = (value ushr 8).toByte()
            bs[offset + 2] = (value ushr 16).toByte()
            bs[offset + 3] = (value ushr 24).toByte()
        }

        /** Reads a little-endian int at [offset]. */
        @JvmStatic
        fun littleEndianToInt(bs: ByteArray, offset: Int): Int {
            // The lower three bytes are masked against sign extension, while the top byte keeps
            // its sign through the shift: 78 56 34 12 reads as 0x12345678, and 00 00 00 80 reads
            // as Int.MIN_VALUE.
            val low = (bs[offset].toInt() and 0xff) or
                ((bs[offset + 1].toInt() and 0xff) shl 8) or
                ((bs[offset + 2].toInt() and 0xff) shl 16)
            return (bs[offset + 3].toInt() shl 24) or low
        }
    }

    /**
     * previousValue is not used here.
     */
    override fun decodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy, previousValue: Any?,
    ): Any? {
        // decodeNotNullMark() returns true in this class, so this always decodes unless a subclass
        // overrides it.
        return if (!deserializer.descriptor.isNullable && !decodeNotNullMark()) null
        else decodeSerializableValue(deserializer)
    }

    /**
     * Every element encode follows this pattern: encodeElement gets the descriptor and index
     * first, so a subclass can record the position, and then the plain value encode writes the
     * value.
     */
    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
        encodeElement(descriptor, index)
        encodeDouble(value)
    }

    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        encodeElement(descriptor, index)
        encodeLong(value)
    }

    /**
     * An enum is encoded as its ordinal index through encodeValue, so it throws unless a subclass
     * overrides encodeValue.
     */
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        encodeValue(index)
    }

    /**
     * This goes through decodeBoolean() and decodeValue, so it throws in this base class.
     */
    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        decodeBoolean()

    /**
     * Because this always reports a non-null mark, every nullable value is treated as present.
     */
    override fun decodeNotNullMark(): Boolean = true

    override fun decodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy, previousValue: Any?,
    ): Any? =
        decodeSerializableValue(deserializer)

    /**
     * The deserializer drives decoding by calling back into this decoder's decode methods.
     */
    override fun decodeSerializableValue(deserializer: DeserializationStrategy): Any? =
        deserializer.deserialize(this)

    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
        encodeElement(descriptor, index)
        encodeByte(value)
    }

    /**
     * Because decodeValue returns Nothing, this can only throw, so enums cannot be decoded through
     * this method.
     */
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = decodeValue()

    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        decodeString()

    /**
     * collectionSize is ignored; collections are written through the same flat instance as
     * structures.
     */
    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder =
        beginStructure(descriptor)

    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder =
        decodeInline(descriptor.getElementDescriptor(index))

    /**
     * Unlike boolean, char, float, double and string elements, byte elements reach the abstract
     * decodeByte, so they decode once a subclass implements it.
     */
    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte = decodeByte()

    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
        encodeElement(descriptor, index)
        encodeChar(value)
    }

    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int = decodeInt()

    override fun encodeInt(value: Int) {
        encodeValue(value)
    }

    override fun encodeSerializableValue(serializer: SerializationStrategy, value: Any?) {
        serializer.serialize(this, value)
    }

    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        decodeDouble()

    /**
     * Returning this writes an inline class as its underlying value, with no wrapper.
     */
    override fun encodeInline(descriptor: SerialDescriptor): Encoder = this

    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
        encodeElement(descriptor, index)
        encodeFloat(value)
    }

    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        encodeElement(descriptor, index)
        encodeString(value)
    }

    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
        encodeElement(descriptor, index)
        encodeBoolean(value)
    }

    /**
     * Properties equal to their default value are still written.
     */
    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean =
        true

    override fun beginDecoding(descriptor: SerialDescriptor): CompositeDecoder = this

    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
        encodeElement(descriptor, index)
        encodeShort(value)
    }

    override fun decodeBoolean(): Boolean = decodeValue()

    override fun encodeLong(value: Long) {
        encodeValue(value)
    }

    override fun decodeChar(): Char = decodeValue()

    override fun encodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?,
    ) {
        encodeElement(descriptor, index)
        encodeSerializableValue(serializer, value)
    }

    /**
     * There is nothing to close, because beginStructure and beginDecoding return this same
     * instance rather than a nested one.
     */
    override fun endStructure(descriptor: SerialDescriptor) {}

    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long = decodeLong()

    override fun decodeFloat(): Float = decodeValue()

    override fun encodeString(value: String) {
        encodeValue(value)
    }

    override fun decodeDouble(): Double = decodeValue()

    /**
     * A null value passed to encodeNullableSerializableElement ends here through the library's
     * encodeNullableSerializableValue.
     */
    override fun encodeNull() {
        throw SerializationException("'null' is not supported by default")
    }

    override fun encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?,
    ) {
        encodeElement(descriptor, index)
        encodeNullableSerializableValue(serializer, value)
    }

    override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

    /**
     * Its Nothing return type lets it be the body of decodeBoolean, decodeChar, decodeFloat,
     * decodeDouble, decodeString and decodeEnum; each of those throws with the runtime class named
     * in the message.
     */
    open fun decodeValue(): Nothing {
        throw SerializationException("${this::class} can't retrieve untyped values")
    }

    /**
     * Does nothing here; a subclass that overrides it learns which descriptor and index the next
     * value belongs to.
     */
    open fun encodeElement(descriptor: SerialDescriptor, index: Int) {}

    override fun encodeDouble(value: Double) {
        encodeValue(value)
    }

    /**
     * Receives boxed primitives, strings and enum ordinals; encodeInt(5) fails here with a message
     * naming kotlin.Int.
     */
    open fun encodeValue(value: Any) {
        throw SerializationException(
            "Non-serializable ${value::class} is not supported by ${this::class} encoder"
        )
    }

    override fun encodeShort(value: Short) {
        encodeValue(value)
    }

    override fun encodeByte(value: Byte) {
        encodeValue(value)
    }

    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        decodeFloat()

    override fun encodeBoolean(value: Boolean) {
        encodeValue(value)
    }

    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char = decodeChar()

    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
        encodeElement(descriptor, index)
        return encodeInline(descriptor.getElementDescriptor(index))
    }

    /**
     * The parameters come in the order index, value, descriptor, unlike the other element
     * encoders, so callers must pass them in that order.
     */
    override fun encodeIntElement(index: Int, value: Int, descriptor: SerialDescriptor) {
        encodeElement(descriptor, index)
        encodeInt(value)
    }

    override fun encodeFloat(value: Float) {
        encodeValue(value)
    }

    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        decodeShort()

    override fun encodeChar(value: Char) {
        encodeValue(value)
    }

    /**
     * Non-null values of nullable type are written with no marker, so the output does not tell
     * them apart from non-nullable ones.
     */
    override fun encodeNotNullMark() {}

    override fun decodeString(): String = decodeValue()

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder = this

    abstract fun onFontRetrievalFailed(reason: Int)

    /**
     * decodeLong, decodeByte, decodeShort and decodeInt are the primitive decodes a subclass must
     * supply; the other primitives go through decodeValue.
     */
    abstract override fun decodeLong(): Long

    abstract fun onFontRetrieved(typeface: Typeface, fromCache: Boolean)

    /**
     * Paired with getValue, which takes the same target type.
     */
    abstract fun setValue(target: K5.i, value: Float)

    abstract fun update(input: ByteArray, offset: Int, length: Int)

    abstract override fun decodeByte(): Byte

    abstract override fun decodeShort(): Short

    /**
     * Uses the same Key type as get.
     */
    abstract fun contains(key: Key): Boolean

    abstract override fun decodeInt(): Int

    abstract fun get(key: Key): Any?

    abstract fun build(): T3.l

    abstract fun label(): String

    /**
     * Looks up by serialized class name within baseClass, while getPolymorphicSerializer looks up
     * by baseClass and the value; both results are nullable.
     */
    abstract fun getPolymorphicDeserializer(
        serializedClassName: String, baseClass: KClass<*>,
    ): DeserializationStrategy?

    abstract fun getPolymorphicSerializer(baseClass: KClass<*>, value: Any?): SerializationStrategy?

    abstract fun getValue(target: K5.i): Float

    abstract fun transform(value: Short): Short

    abstract fun combine(first: Short, second: Short): Short
}
