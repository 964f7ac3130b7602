package codec

import android.graphics.Typeface
import codec.asn1.Key
import codec.asn1.TaggedCodec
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

class CodecTest {
    private object Descriptor : N9.j0_2 {
        override fun c() = false
        override fun i(index: Int): L9.e_2 = this
    }

    /** A caller's encoder: each put is recorded with its tag. */
    private class RecordingEncoder : TaggedEncoder {
        constructor(kind: Int) : super(kind)
        constructor(state: Any?, kind: Int) : super(state, kind)
        constructor(source: U.j0_2, clip: Boolean) : super(source, clip)

        val puts = ArrayList<String>()
        override fun writeObject(target: D.o_2) {}
        override fun encodeWith(target: D.o_2, context: y9.B_2) {}
        override fun T(serializer: J9.l, value: Any?) = serializer.serialize(this, value)
        override fun getTagName(descriptor: L9.e_2, index: Int) = "field$index"
        override fun putBoolean(tag: Any?, value: Boolean) { puts.add("$tag=$value") }
        override fun putByte(tag: Any?, value: Byte) { puts.add("$tag=$value") }
        override fun putChar(tag: Any?, value: Char) { puts.add("$tag=$value") }
        override fun putDouble(tag: Any?, value: Double) { puts.add("$tag=$value") }
        override fun putEnum(tag: Any?, descriptor: L9.e_2, index: Int) { puts.add("$tag=enum$index") }
        override fun putFloat(tag: Any?, value: Float) { puts.add("$tag=$value") }
        override fun putStructure(tag: Any?, descriptor: L9.e_2): M9.d_2 = also { puts.add("$tag={") }
        override fun putInt(value: Int, tag: Any?) { puts.add("$tag=$value") }
        override fun putLong(value: Long, tag: Any?) { puts.add("$tag=${value}L") }
        override fun putShort(tag: Any?, value: Short) { puts.add("$tag=$value") }
        override fun putString(tag: Any?, value: String) { puts.add("$tag=$value") }
        override fun putStructureEnd(descriptor: L9.e_2) { puts.add("}") }
        override fun i() { puts.add("${popTag()}=null") }
        override fun y() {}
        override fun a(descriptor: L9.e_2): M9.b_2 = this
    }

    private val intSerializer = object : J9.l {
        override fun serialize(encoder: M9.d_2, value: Any?) = encoder.S(value as Int)
    }

    @Test
    fun elementsReachThePutMethodsWithTheirNamesAsTags() {
        val encoder = RecordingEncoder(0)
        encoder.t(Descriptor, 0)
        encoder.u(1, 7, Descriptor)
        encoder.C(Descriptor, 2, 9L)
        encoder.X(Descriptor, 3, "text")
        encoder.d0(Descriptor, 4, intSerializer, 5)
        encoder.j(Descriptor, 5, intSerializer, null)
        encoder.j(Descriptor, 6, intSerializer, 6)
        encoder.e(Descriptor)
        assertEquals(listOf("field0={", "field1=7", "field2=9L", "field3=text", "field4=5", "field5=null", "field6=6", "}"), encoder.puts)
        assertEquals("No tag in stack for requested element", assertThrows(J9.k_2::class.java) { encoder.S(1) }.message)
    }

    @Test
    fun poolLockAndIdentityKinds() {
        val pool = RecordingEncoder(3)
        repeat(25) { pool.offer(S2.i()) }
        assertEquals(20, (pool.state as ArrayDeque<*>).size)

        val locked = RecordingEncoder(4)
        val lock = locked.state as ReentrantReadWriteLock
        lock.writeLock().lock()
        locked.unlockWrite()
        assertFalse(lock.isWriteLocked)
        assertThrows(IllegalMonitorStateException::class.java) { locked.unlockWrite() }

        val identity = RecordingEncoder(5)
        assertTrue(identity.equals(identity))
        assertNotEquals(identity, RecordingEncoder(5))
    }

    @Test
    fun derObjectsAreReadAndTheirClassChecked() {
        val sequences = RecordingEncoder(ga.A_2::class.java, 0)
        val sequence = sequences.fromBytes(byteArrayOf(0x30, 3, 4, 1, 5)) as ga.A_2
        assertArrayEquals(byteArrayOf(5), (sequence.items.single() as ga.i0_2).octets)
        assertThrows(IllegalStateException::class.java) { sequences.fromBytes(byteArrayOf(4, 1, 5)) }

        val parsed = ga.x_2.C(byteArrayOf(0xa0.toByte(), 2, 0x30, 0)) as ga.E_2
        assertSame(parsed.x, sequences.fromTagged(parsed, true))
        val base = ga.A_2(emptyList())
        assertSame(base, sequences.fromTagged(ga.E_2(128, 0, 2, base), false))
        val failures = listOf(
            ga.E_2(64, 0, 1, base) to true to "Expected CONTEXT tag but found APPLICATION",
            ga.E_2(128, 0, 2, base) to true to "object implicit - explicit expected.",
            ga.E_2(128, 0, 1, base) to false to "object explicit - implicit expected.",
            ga.E_2(128, 0, 3, base) to false to "unexpected implicit constructed encoding",
            ga.E_2(128, 0, 4, ga.i0_2(4, byteArrayOf())) to false to "unexpected implicit primitive encoding",
        )
        for ((tagged, message) in failures) {
            assertEquals(message, assertThrows(IllegalStateException::class.java) { sequences.fromTagged(tagged.first, tagged.second) }.message)
        }
    }

    @Test
    fun rippleLayerIsDrawnClippedWhenBounded() {
        val size = (100f.toRawBits().toLong() shl 32) or (50f.toRawBits().toLong() and 0xffffffffL)
        val faded = o0.b_2(size, 2f)
        RecordingEncoder(U.j0_2(0f), true).drawLayer(faded, 10f, 0xff0000)
        assertEquals(emptyList<String>(), faded.A0().a().ops)

        val bounded = o0.b_2(size, 2f)
        RecordingEncoder(U.j0_2(0.5f), true).drawLayer(bounded, 10f, 0xff0000)
        assertEquals(listOf("save", "clip 0.0 0.0 100.0 50.0", "circle 80ff0000 20.0", "restore"), bounded.A0().a().ops)

        val unbounded = o0.b_2(size, 2f)
        RecordingEncoder(U.j0_2(1f), false).drawLayer(unbounded, Float.NaN, 0xff0000)
        assertEquals(listOf("circle ffff0000 55.9017"), unbounded.A0().a().ops)
    }

    /** A caller's codec: records element and value writes unless [rejectValues]. */
    private class RecordingCodec(private val rejectValues: Boolean) : TaggedCodec(0) {
        val writes = ArrayList<String>()
        override fun encodeElement(descriptor: L9.e_2, index: Int) { writes.add("element$index") }
        override fun encodeValue(value: Any) {
            if (rejectValues) super.encodeValue(value) else writes.add("$value")
        }
        override fun onFontRetrievalFailed(reason: Int) {}
        override fun E() = 0L
        override fun onFontRetrieved(typeface: Typeface, fromCache: Boolean) {}
        override fun setValue(target: K5.i, value: Float) {}
        override fun update(input: ByteArray, offset: Int, length: Int) {}
        override fun c0(): Byte = 0
        override fun e0(): Short = 0
        override fun contains(key: Key) = false
        override fun m() = 0
        override fun get(key: Key): Any? = null
        override fun build() = T3.l()
        override fun label() = ""
        override fun getPolymorphicDeserializer(serializedClassName: String, baseClass: t9.c_2): J9.a_2? = null
        override fun getPolymorphicSerializer(baseClass: t9.c_2, value: Any?): J9.l? = null
        override fun getValue(target: K5.i) = 0f
        override fun transform(value: Short) = value
        override fun combine(first: Short, second: Short) = first
    }

    @Test
    fun codecWritesElementThenValueAndRejectsUntypedValues() {
        val codec = RecordingCodec(false)
        codec.B(Descriptor, 0, 1.5)
        codec.u(1, 2, Descriptor)
        codec.d0(Descriptor, 2, intSerializer, 3)
        assertEquals(listOf("element0", "1.5", "element1", "2", "element2", "3"), codec.writes)

        val strict = RecordingCodec(true)
        val message = assertThrows(J9.k_2::class.java) { strict.S(1) }.message
        assertTrue(message!!.startsWith("Non-serializable class java.lang.Integer"))
        assertEquals("'null' is not supported by default", assertThrows(J9.k_2::class.java) { strict.j(Descriptor, 0, intSerializer, null) }.message)
        assertThrows(J9.k_2::class.java) { strict.b() }

        val deserializer = object : J9.a_2 {
            override val descriptor: L9.e_2 = Descriptor
            override fun deserialize(decoder: M9.c_2) = "decoded"
        }
        assertEquals(listOf("decoded", "decoded", "decoded"), listOf(strict.A(Descriptor, 0, deserializer, null), strict.I(Descriptor, 0, deserializer, null), strict.J(deserializer)))
    }

    @Test
    fun byteOrderHelpersRoundTripAtAnOffset() {
        assertEquals(1L, TaggedCodec.littleEndianToLong(byteArrayOf(1, 0, 0, 0, 0, 0, 0, 0), 0))
        val bytes = ByteArray(10)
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
        val texts = listOf(64, 128, 192, 0).map { TaggedCodec.getTagText(it, 3) }
        assertEquals(listOf("[APPLICATION 3]", "[CONTEXT 3]", "[PRIVATE 3]", "[UNIVERSAL 3]"), texts)
        TaggedCodec.checkContextTag(ga.E_2(128, 3, 1, ga.A_2(emptyList())))
        val error = assertThrows(IllegalStateException::class.java) { TaggedCodec.checkContextTag(ga.E_2(192, 3, 1, ga.A_2(emptyList()))) }
        assertEquals("Expected CONTEXT tag but found PRIVATE", error.message)
    }
}
