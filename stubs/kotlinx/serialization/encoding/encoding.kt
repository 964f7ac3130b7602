// kotlinx.serialization stand-in: decoder and encoder interfaces, holding the members TaggedCodec and TaggedEncoder override.
package kotlinx.serialization.encoding

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

interface Decoder {
    fun decodeNotNullMark(): Boolean
    fun decodeSerializableValue(deserializer: DeserializationStrategy): Any?
    fun decodeEnum(enumDescriptor: SerialDescriptor): Int
    fun decodeBoolean(): Boolean
    fun decodeChar(): Char
    fun decodeFloat(): Float
    fun decodeDouble(): Double
    fun decodeInline(descriptor: SerialDescriptor): Decoder
    fun decodeString(): String
    /**
     * kotlinx.serialization names this beginStructure.
     */
    fun beginDecoding(descriptor: SerialDescriptor): CompositeDecoder
    fun decodeLong(): Long
    fun decodeByte(): Byte
    fun decodeShort(): Short
    fun decodeInt(): Int
}

interface CompositeDecoder {
    fun decodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy, previousValue: Any?,
    ): Any?
    fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean
    fun decodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy, previousValue: Any?,
    ): Any?
    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String
    fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder
    fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte
    fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int
    fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double
    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long
    fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float
    fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char
    fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short
}

interface Encoder {
    fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)
    fun encodeInt(value: Int)
    fun encodeSerializableValue(serializer: SerializationStrategy, value: Any?)
    fun encodeInline(descriptor: SerialDescriptor): Encoder
    fun encodeLong(value: Long)
    fun encodeString(value: String)
    fun encodeNull()
    fun encodeDouble(value: Double)
    fun encodeShort(value: Short)
    fun encodeByte(value: Byte)
    fun encodeBoolean(value: Boolean)
    fun encodeFloat(value: Float)
    fun encodeChar(value: Char)
    fun encodeNotNullMark()
    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder
    fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder

    /** A null goes to the encoder's null write; any other value gets the not-null mark, then the value. */
    fun encodeNullableSerializableValue(serializer: SerializationStrategy, value: Any?) {
        // kotlinx.serialization first hands the value straight to the serializer when its
        // descriptor is nullable; this strategy has no descriptor, so every null goes to
        // encodeNull.
        if (value == null) {
            encodeNull()
        } else {
            encodeNotNullMark()
            encodeSerializableValue(serializer, value)
        }
    }
}

interface CompositeEncoder {
    fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)
    fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)
    fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte)
    fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char)
    fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)
    fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)
    fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)
    fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short)
    fun encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?)
    fun encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?,
    )
    fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder
    /**
     * The arguments come in another order than kotlinx.serialization's
     * encodeIntElement(descriptor, index, value).
     */
    fun encodeIntElement(index: Int, value: Int, descriptor: SerialDescriptor)
    fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean
    fun endStructure(descriptor: SerialDescriptor)
}
