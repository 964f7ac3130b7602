/*
 * Tests the TaggedEncoder and TaggedCodec base classes by subclassing them with recorders whose
 * overrides log each call, then driving the inherited element and value methods and comparing the
 * logs. TaggedEncoder's element methods take their tag from getTagName and call the matching put
 * method. The kind given to its constructor decides what its state holds: a pool, a read-write
 * lock, or identity-based equality. Further tests cover DER parsing and tagged-object checks, a
 * ripple layer drawn on a recording canvas, and TaggedCodec's static byte-order and tag-text
 * helpers.
 */
package codec

import android.graphics.Typeface
import androidx.compose.ui.graphics.drawscope.DrawScope
import asn1.ASN1Primitive
import asn1.ASN1Sequence
import asn1.ASN1TaggedObject
import asn1.DEROctetString
import codec.asn1.Key
import codec.asn1.TaggedCodec
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import tagged.codec.TaggedEncoder
import java.util.ArrayDeque
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.reflect.KClass

class CodecTest {
    /**
     * A non-nullable descriptor that returns itself for every element, so nested elements need no
     * further setup.
     */
    private object Descriptor : SerialDescriptor {
        override val isNullable = false
        override fun getElementDescriptor(index: Int): SerialDescriptor = this
    }

    /** A caller's encoder: each put is recorded with its tag. */
    private class RecordingEncoder : TaggedEncoder {
        /**
         * The base class can be built from a kind, from a state plus a kind, or from a drawing
         * source plus a clip flag; the tests use each form.
         */
        constructor(kind: Int) : super(kind)
        constructor(state: Any?, kind: Int) : super(state, kind)
        constructor(source: U.j0_2, clip: Boolean) : super(source, clip)

        val puts = ArrayList<String>()
        override fun writeObject(target: D.o_2) {}
        override fun encodeWith(target: D.o_2, context: y9.B_2) {}
        override fun encodeSerializableValue(serializer: SerializationStrategy, value: Any?) = serializer.serialize(this, value)
        override fun getTagName(descriptor: SerialDescriptor, index: Int) = "field$index"
        override fun putBoolean(tag: Any?, value: Boolean) { puts.add("$tag=$value") }
        override fun putByte(tag: Any?, value: Byte) { puts.add("$tag=$value") }
        override fun putChar(tag: Any?, value: Char) { puts.add("$tag=$value") }
        override fun putDouble(tag: Any?, value: Double) { puts.add("$tag=$value") }
        override fun putEnum(tag: Any?, descriptor: SerialDescriptor, index: Int) { puts.add("$tag=enum$index") }
        override fun putFloat(tag: Any?, value: Float) { puts.add("$tag=$value") }
        /**
         * Opening a structure logs its tag with an opening brace and returns this encoder, so
         * nested elements log into the same list.
         */
        override fun putStructure(tag: Any?, descriptor: SerialDescriptor): Encoder = also { puts.add("$tag={") }
        override fun putInt(value: Int, tag: Any?) { puts.add("$tag=$value") }
        /**
         * Longs carry an L suffix so the log tells them apart from ints.
         */
        override fun putLong(value: Long, tag: Any?) { puts.add("$tag=${value}L") }
        override fun putShort(tag: Any?, value: Short) { puts.add("$tag=$value") }
        override fun putString(tag: Any?, value: String) { puts.add("$tag=$value") }
        override fun putStructureEnd(descriptor: SerialDescriptor) { puts.add("}") }
        /**
         * There is no put for null, so this pops the element's tag itself and logs it with null.
         */
        override fun encodeNull() { puts.add("${popTag()}=null") }
        override fun encodeNotNullMark() {}
        override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder = this
        override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int) = true
    }

    private val intSerializer = object : SerializationStrategy {
        override fun serialize(encoder: Encoder, value: Any?) = encoder.encodeInt(value as Int)
    }

    @Test
    fun elementsReachThePutMethodsWithTheirNamesAsTags() {
        val encoder = RecordingEncoder(0)
        // The inline element logs the same as an opened structure under its tag, field0={.
        encoder.encodeInlineElement(Descriptor, 0)
        encoder.encodeIntElement(1, 7, Descriptor)
        encoder.encodeLongElement(Descriptor, 2, 9L)
        encoder.encodeStringElement(Descriptor, 3, "text")
        encoder.encodeSerializableElement(Descriptor, 4, intSerializer, 5)
        encoder.encodeNullableSerializableElement(Descriptor, 5, intSerializer, null)
        encoder.encodeNullableSerializableElement(Descriptor, 6, intSerializer, 6)
        encoder.endStructure(Descriptor)
        assertEquals(listOf("field0={", "field1=7", "field2=9L", "field3=text", "field4=5", "field5=null", "field6=6", "}"), encoder.puts)
        // Once all elements are written the tag stack is empty, so a bare encodeInt has no tag to
        // use and throws.
        assertEquals("No tag in stack for requested element", assertThrows(SerializationException::class.java) { encoder.encodeInt(1) }.message)
    }

    @Test
    fun poolLockAndIdentityKinds() {
        val pool = RecordingEncoder(3)
        // Kind 3 keeps offered items in a deque that stops growing at 20, so 25 offers leave 20.
        repeat(25) { pool.offer(S2.i()) }
        assertEquals(20, (pool.state as ArrayDeque<*>).size)

        val locked = RecordingEncoder(4)
        val lock = locked.state as ReentrantReadWriteLock
        lock.writeLock().lock()
        // Kind 4 holds a read-write lock. unlockWrite releases a write lock held by this thread
        // and throws when none is held.
        locked.unlockWrite()
        assertFalse(lock.isWriteLocked)
        assertThrows(IllegalMonitorStateException::class.java) { locked.unlockWrite() }

        val identity = RecordingEncoder(5)
        assertTrue(identity.equals(identity))
        // Kind 5 compares by identity, so two encoders of the same kind are unequal.
        assertNotEquals(identity, RecordingEncoder(5))
    }

    @Test
    fun derObjectsAreReadAndTheirClassChecked() {
        val sequences = RecordingEncoder(ASN1Sequence::class.java, 0)
        // With a class as its state, fromBytes parses DER and returns the object only if it is of
        // that class. The first bytes encode a sequence holding one octet string; a bare octet
        // string is rejected.
        val sequence = sequences.fromBytes(byteArrayOf(0x30, 3, 4, 1, 5)) as ASN1Sequence
        assertArrayEquals(byteArrayOf(5), (sequence.items.single() as DEROctetString).octets)
        assertThrows(IllegalStateException::class.java) { sequences.fromBytes(byteArrayOf(4, 1, 5)) }

        val parsed = ASN1Primitive.fromByteArray(byteArrayOf(0xa0.toByte(), 2, 0x30, 0)) as ASN1TaggedObject
        // With explicit set to true, fromTagged returns the inner object. With false, it accepts
        // an implicitly tagged object whose base is already a sequence; the messages below show
        // that 2 builds an implicit object and 1 an explicit one.
        assertSame(parsed.obj, sequences.fromTagged(parsed, true))
        val base = ASN1Sequence(emptyList())
        assertSame(base, sequences.fromTagged(ASN1TaggedObject(128, 0, 2, base), false))
        // Each case pairs a tagged object and the explicit flag with the exact message expected.
        // The cases are a non-context class, an explicit/implicit mismatch either way, and
        // implicit objects built with 3 and 4, which are refused as constructed and primitive
        // encodings.
        val failures = listOf(
            ASN1TaggedObject(64, 0, 1, base) to true to "Expected CONTEXT tag but found APPLICATION",
            ASN1TaggedObject(128, 0, 2, base) to true to "object implicit - explicit expected.",
            ASN1TaggedObject(128, 0, 1, base) to false to "object explicit - implicit expected.",
            ASN1TaggedObject(128, 0, 3, base) to false to "unexpected implicit constructed encoding",
            ASN1TaggedObject(128, 0, 4, DEROctetString(4, byteArrayOf())) to false to "unexpected implicit primitive encoding",
        )
        for ((tagged, message) in failures) {
            assertEquals(message, assertThrows(IllegalStateException::class.java) { sequences.fromTagged(tagged.first, tagged.second) }.message)
        }
    }

    @Test
    fun rippleLayerIsDrawnClippedWhenBounded() {
        // Packs width 100 and height 50 as float bits into one Long, width in the high half and
        // height in the low half, matching the 100 by 50 clip seen below.
        val size = (100f.toRawBits().toLong() shl 32) or (50f.toRawBits().toLong() and 0xffffffffL)
        val faded = DrawScope(size, 2f)
        // The float given with each encoder sets the circle's alpha. At 0 nothing is drawn, at 0.5
        // the colour becomes 80ff0000, and at 1 it becomes ffff0000.
        RecordingEncoder(U.j0_2(0f), true).drawLayer(faded, 10f, 0xff0000)
        assertEquals(emptyList<String>(), faded.drawContext.canvas.ops)

        val bounded = DrawScope(size, 2f)
        RecordingEncoder(U.j0_2(0.5f), true).drawLayer(bounded, 10f, 0xff0000)
        // When clipping, the circle is drawn between a save and a restore, inside a clip of the
        // full size. Its radius is 10 times the density 2, giving 20.
        assertEquals(listOf("save", "clip 0.0 0.0 100.0 50.0", "circle 80ff0000 20.0", "restore"), bounded.drawContext.canvas.ops)

        val unbounded = DrawScope(size, 2f)
        // A NaN radius falls back to half the diagonal: sqrt(100² + 50²) / 2 ≈ 55.9017. With clip
        // false there is no save, clip or restore.
        RecordingEncoder(U.j0_2(1f), false).drawLayer(unbounded, Float.NaN, 0xff0000)
        assertEquals(listOf("circle ffff0000 55.9017"), unbounded.drawContext.canvas.ops)
    }

    /** A caller's codec: records element and value writes unless [rejectValues]. */
    private class RecordingCodec(private val rejectValues: Boolean) : TaggedCodec(0) {
        val writes = ArrayList<String>()
        override fun encodeElement(descriptor: SerialDescriptor, index: Int) { writes.add("element$index") }
        override fun encodeValue(value: Any) {
            // When rejecting, the base class's value handling runs; the strict tests show that it
            // throws.
            if (rejectValues) super.encodeValue(value) else writes.add("$value")
        }
        override fun onFontRetrievalFailed(reason: Int) {}
        override fun decodeLong() = 0L
        override fun onFontRetrieved(typeface: Typeface, fromCache: Boolean) {}
        override fun setValue(target: K5.i, value: Float) {}
        override fun update(input: ByteArray, offset: Int, length: Int) {}
        override fun decodeByte(): Byte = 0
        override fun decodeShort(): Short = 0
        override fun contains(key: Key) = false
        override fun decodeInt() = 0
        override fun get(key: Key): Any? = null
        override fun build() = T3.l()
        override fun label() = ""
        override fun getPolymorphicDeserializer(serializedClassName: String, baseClass: KClass<*>): DeserializationStrategy? = null
        override fun getPolymorphicSerializer(baseClass: KClass<*>, value: Any?): SerializationStrategy? = null
        override fun getValue(target: K5.i) = 0f
        override fun transform(value: Short) = value
        override fun combine(first: Short, second: Short) = first
    }

    @Test
    fun codecWritesElementThenValueAndRejectsUntypedValues() {
        val codec = RecordingCodec(false)
        // Each element write logs the element index first and then the value, so the log pairs
        // them in order.
        codec.encodeDoubleElement(Descriptor, 0, 1.5)
        codec.encodeIntElement(1, 2, Descriptor)
        codec.encodeSerializableElement(Descriptor, 2, intSerializer, 3)
        assertEquals(listOf("element0", "1.5", "element1", "2", "element2", "3"), codec.writes)

        val strict = RecordingCodec(true)
        // The base value write refuses the value and names its class. A null element fails with
        // its own message, and decoding a boolean fails as well.
        val message = assertThrows(SerializationException::class.java) { strict.encodeInt(1) }.message
        assertTrue(message!!.startsWith("Non-serializable class java.lang.Integer"))
        assertEquals("'null' is not supported by default", assertThrows(SerializationException::class.java) { strict.encodeNullableSerializableElement(Descriptor, 0, intSerializer, null) }.message)
        assertThrows(SerializationException::class.java) { strict.decodeBoolean() }

        val deserializer = object : DeserializationStrategy {
            override val descriptor: SerialDescriptor = Descriptor
            override fun deserialize(decoder: Decoder) = "decoded"
        }
        // On the strict codec too, decoding through a deserializer returns its result for nullable
        // elements, elements and plain values alike.
        assertEquals(listOf("decoded", "decoded", "decoded"), listOf(strict.decodeNullableSerializableElement(Descriptor, 0, deserializer, null), strict.decodeSerializableElement(Descriptor, 0, deserializer, null), strict.decodeSerializableValue(deserializer)))
    }

    @Test
    fun byteOrderHelpersRoundTripAtAnOffset() {
        // Byte 0 is the least significant, so 1 followed by seven zeros reads as 1.
        assertEquals(1L, TaggedCodec.littleEndianToLong(byteArrayOf(1, 0, 0, 0, 0, 0, 0, 0), 0))
        val bytes = ByteArray(10)
        // The long writers take offset, value and array, while the int writers take array, value
        // and offset. The long fills bytes 2 to 9, and reading the big-endian long as ints at 2
        // and 6 gives its high and low halves.
        TaggedCodec.longToLittleEndian(2, -0x123456789abcdefL, bytes)
        assertEquals(-0x123456789abcdefL, TaggedCodec.littleEndianToLong(bytes, 2))
        TaggedCodec.longToBigEndian(2, 0x0102030405060708L, bytes)
        assertEquals(listOf(0x01020304, 0x05060708), listOf(TaggedCodec.bigEndianToInt(bytes, 2), TaggedCodec.bigEndianToInt(bytes, 6)))
        TaggedCodec.intToBigEndian(bytes, -2, 1)
        assertEquals(-2, TaggedCodec.bigEndianToInt(bytes, 1))
        TaggedCodec.intToLittleEndian(bytes, -0x7f000001, 3)
        assertEquals(-0x7f000001, TaggedCodec.littleEndianToInt(bytes, 3))
    }

    @Test
    fun tagTextNamesEachClassAndContextCheckReportsTheFoundOne() {
        // The class value chooses the name: 64 application, 128 context, 192 private, 0 universal,
        // followed by the tag number.
        val texts = listOf(64, 128, 192, 0).map { TaggedCodec.getTagText(it, 3) }
        assertEquals(listOf("[APPLICATION 3]", "[CONTEXT 3]", "[PRIVATE 3]", "[UNIVERSAL 3]"), texts)
        TaggedCodec.checkContextTag(ASN1TaggedObject(128, 3, 1, ASN1Sequence(emptyList())))
        // A tag of any other class is rejected with a message naming the class found.
        val error = assertThrows(IllegalStateException::class.java) { TaggedCodec.checkContextTag(ASN1TaggedObject(192, 3, 1, ASN1Sequence(emptyList()))) }
        assertEquals("Expected CONTEXT tag but found PRIVATE", error.message)
    }
}
