/*
 * Implements a tagged kotlinx.serialization encoder and several other helpers that share one base,
 * each reading the single `state` field as the type fixed when the object is built. On the
 * encoding path, every element name comes from `getTagName` through `elementName`. Element writes
 * hand that name straight to a `put*` method. Serializable elements push it onto the list in
 * `state` so that the nested value's primitive encode pops it as its tag. Other members treat
 * `state` as a `Class`, a lock, a drawing layer or a capped deque, so a call only works on an
 * instance built with the matching state.
 */
package tagged.codec

import androidx.compose.material.ripple.getRippleEndRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import asn1.ASN1Primitive
import asn1.ASN1Sequence
import asn1.ASN1TaggedObject
import asn1.DEROctetString
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Shared base whose [state] depends on [kind]: a stack of tags, a read/write lock,
 * a bounded pool, a draw layer or the class that decoded objects must have.
 */
@Suppress("UNCHECKED_CAST")
abstract class TaggedEncoder : Encoder, CompositeEncoder, B.Z_2 {
    /**
     * Picks what the kind-only constructor stores in `state`; `equals` also reads it, with 5
     * meaning identity comparison.
     */
    @JvmField
    val kind: Int

    /**
     * Each member casts this to the one type it expects, so calling a member on an instance built
     * with another kind fails with a ClassCastException.
     */
    @JvmField
    var state: Any? = null

    /**
     * Takes the state as given without checking it, for example the `Class` that `checkInstance`
     * tests against.
     */
    constructor(state: Any?, kind: Int) {
        this.kind = kind
        this.state = state
    }

    /**
     * Kind 3 gets the pool, 4 a lock and 6 leaves `state` null; every other kind, 2 and 5
     * included, starts with an empty tag list.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                // reads a static of the utility class so it is initialised before the pool
                val hexChars = l3.j_2.a_5
                // The initial capacity of 20 matches the limit that `offer` enforces.
                state = ArrayDeque<S2.i>(20)
            }
            4 -> state = ReentrantReadWriteLock()
            6 -> {}
            else -> state = ArrayList<Any?>()
        }
    }

    /**
     * Always kind 2; `drawLayer` reads the object built here from `source` and `clip`.
     */
    constructor(source: U.j0_2, clip: Boolean) {
        this.kind = 2
        this.state = R.t_2(source, clip)
    }

    abstract fun writeObject(target: D.o_2)

    abstract fun encodeWith(target: D.o_2, context: y9.B_2)

    abstract override fun encodeSerializableValue(serializer: SerializationStrategy, value: Any?)

    /**
     * Each primitive encode takes the most recently pushed tag, so a value written with nothing
     * pushed throws a SerializationException from `popTag`.
     */
    override fun encodeBoolean(value: Boolean) { putBoolean(popTag(), value) }
    override fun encodeByte(value: Byte) { putByte(popTag(), value) }
    override fun encodeShort(value: Short) { putShort(popTag(), value) }
    /**
     * `putInt` and `putLong` take the value before the tag, unlike the other `put*` methods, and
     * overrides must keep that order.
     */
    override fun encodeInt(value: Int) { putInt(value, popTag()) }
    override fun encodeLong(value: Long) { putLong(value, popTag()) }
    override fun encodeFloat(value: Float) { putFloat(popTag(), value) }
    override fun encodeDouble(value: Double) { putDouble(popTag(), value) }
    override fun encodeChar(value: Char) { putChar(popTag(), value) }
    override fun encodeString(value: String) { putString(popTag(), value) }
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        putEnum(popTag(), enumDescriptor, index)
    }

    /**
     * Element variants leave the tag stack alone: the name is built and passed directly to the
     * writer.
     */
    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
        putBoolean(elementName(descriptor, index), value)
    }

    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
        putByte(elementName(descriptor, index), value)
    }

    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
        putShort(elementName(descriptor, index), value)
    }

    override fun encodeIntElement(index: Int, value: Int, descriptor: SerialDescriptor) {
        putInt(value, elementName(descriptor, index))
    }

    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        putLong(value, elementName(descriptor, index))
    }

    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
        putFloat(elementName(descriptor, index), value)
    }

    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
        putDouble(elementName(descriptor, index), value)
    }

    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
        putChar(elementName(descriptor, index), value)
    }

    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        putString(elementName(descriptor, index), value)
    }

    /**
     * The size is ignored, so a collection is written exactly like a structure.
     */
    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
        return beginStructure(descriptor)
    }

    /**
     * Same order as encodeSerializableElement: push the name, then let the serializer's write pop
     * it.
     */
    override fun encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?,
    ) {
        (state as ArrayList<Any?>).add(elementName(descriptor, index))
        // If the serializer writes nothing for a null value, the pushed name stays on the stack
        // until `endStructure` or a later pop removes it.
        encodeNullableSerializableValue(serializer, value)
    }

    /**
     * The element's name is pushed first so that the value written by encodeSerializableValue then
     * pops it as its tag.
     */
    override fun encodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?,
    ) {
        (state as ArrayList<Any?>).add(elementName(descriptor, index))
        encodeSerializableValue(serializer, value)
    }

    /**
     * The inline value uses up the pending tag, and its child encoder is built for that tag.
     */
    override fun encodeInline(descriptor: SerialDescriptor): Encoder {
        return putStructure(popTag(), descriptor)
    }

    /**
     * The child encoder gets the element's own descriptor, and nothing is pushed or popped.
     */
    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
        val tag = elementName(descriptor, index)
        val child = descriptor.getElementDescriptor(index)
        return putStructure(tag, child)
    }

    /**
     * The pop is skipped when the stack is empty, so closing a structure with nothing pushed does
     * not throw; `putStructureEnd` then runs in both cases.
     */
    override fun endStructure(descriptor: SerialDescriptor) {
        if ((state as ArrayList<*>).isNotEmpty()) {
            popTag()
        }
        putStructureEnd(descriptor)
    }

    /**
     * Only kind 5 compares by reference here; all other kinds use the inherited equality.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            5 -> this === other
            else -> super.equals(other)
        }
    }

    /**
     * The caller must already hold the write lock, because unlocking a write lock the thread does
     * not own throws IllegalMonitorStateException.
     */
    open fun unlockWrite() {
        (state as ReentrantReadWriteLock).writeLock().unlock()
    }

    /** Throws unless [value] is an instance of the class held in [state]. */
    open fun checkInstance(value: ASN1Primitive) {
        if (!(state as Class<*>).isInstance(value)) {
            throw IllegalStateException("unexpected object: " + value.javaClass.name)
        }
    }

    open fun drawLayer(scope: DrawScope, radius: Float, color: Long) {
        val layer = state as R.t_2
        // A NaN radius means none was given, so `getRippleEndRadius` derives one from the scope
        // size and the bounded flag; otherwise the radius is converted to pixels.
        val unspecified = radius.isNaN()
        val bounded = layer.a
        val radiusPx = if (unspecified) getRippleEndRadius(scope, bounded, scope.size) else scope.toPx(radius)
        val alpha = (layer.c.d() as Number).toFloat()
        // An alpha of zero or less draws nothing at all.
        if (alpha > 0.0f) {
            val tinted = Color.copy(color, alpha)
            if (bounded) {
                // clip to the scope's bounds while drawing, then restore the canvas
                val width = Size.width(scope.size)
                val height = Size.height(scope.size)
                val drawContext = scope.drawContext
                val savedSize = drawContext.size
                // Saving before the clip lets the restore remove it, and the saved size is put
                // back after drawing.
                drawContext.canvas.save()
                drawContext.transform.clipRect(0.0f, 0.0f, width, height, 1)
                DrawScope.drawCircle(scope, tinted, radiusPx, 0L, null, 124)
                drawContext.canvas.restore()
                drawContext.size = savedSize
            } else {
                DrawScope.drawCircle(scope, tinted, radiusPx, 0L, null, 124)
            }
        }
    }

    @Throws(IOException::class)
    open fun fromBytes(bytes: ByteArray): ASN1Primitive {
        // A parse failure propagates as IOException before the class check runs.
        val result = ASN1Primitive.fromByteArray(bytes)
        checkInstance(result)
        return result
    }

    open fun fromImplicitConstructed(constructed: ASN1Sequence): ASN1Primitive {
        // Subclasses override this and the next method to accept implicit encodings; by default
        // both reject them.
        throw IllegalStateException("unexpected implicit constructed encoding")
    }

    open fun fromImplicitPrimitive(primitive: DEROctetString): ASN1Primitive {
        throw IllegalStateException("unexpected implicit primitive encoding")
    }

    /** Reads the base object of a tagged value, explicitly or implicitly tagged, and checks its class. */
    open fun fromTagged(tagged: ASN1TaggedObject, explicit: Boolean): ASN1Primitive {
        // The context tag is checked before either branch reads the base object.
        codec.asn1.TaggedCodec.checkContextTag(tagged)
        val base = tagged.obj
        var result: ASN1Primitive
        if (explicit) {
            if (!tagged.isExplicit()) {
                throw IllegalStateException("object implicit - explicit expected.")
            }
            result = base.toASN1Primitive()
            checkInstance(result)
        } else {
            // Explicitness 1 is rejected here; 3 rebuilds a constructed form and passes it on; 4
            // dispatches on whether the base is a sequence or an octet string; any other value
            // only gets a class check.
            val explicitness = tagged.explicitness
            if (1 == explicitness) {
                throw IllegalStateException("object explicit - implicit expected.")
            }
            result = base.toASN1Primitive()
            if (explicitness != 3) {
                if (explicitness != 4) {
                    checkInstance(result)
                } else if (result is ASN1Sequence) {
                    result = fromImplicitConstructed(result)
                } else {
                    // Any base that is neither a sequence nor an octet string fails this cast.
                    result = fromImplicitPrimitive(result as DEROctetString)
                }
            } else {
                result = fromImplicitConstructed(tagged.rebuildConstructed(result))
            }
        }
        // Runs on every path, so whatever an overridden `fromImplicit*` method returns must also
        // be an instance of the expected class.
        checkInstance(result)
        return result
    }

    open fun elementName(descriptor: SerialDescriptor, index: Int): String {
        // The returned name is exactly what `getTagName` gives.
        val name = getTagName(descriptor, index)
        // the enclosing tag is looked up but not combined with the name
        val parentName = (state as ArrayList<*>).lastOrNull() as String?
        return name
    }

    /** Adds [item] to the pool unless it already holds 20 entries. */
    open fun offer(item: S2.i) {
        val pool = state as ArrayDeque<S2.i>
        // Once 20 items are held, further offers are dropped without any signal; for example, the
        // 21st item is lost.
        if (pool.size < 20) {
            pool.offer(item)
        }
    }

    abstract fun getTagName(descriptor: SerialDescriptor, index: Int): String
    abstract fun putBoolean(tag: Any?, value: Boolean)
    abstract fun putByte(tag: Any?, value: Byte)
    abstract fun putChar(tag: Any?, value: Char)
    abstract fun putDouble(tag: Any?, value: Double)
    abstract fun putEnum(tag: Any?, descriptor: SerialDescriptor, index: Int)
    abstract fun putFloat(tag: Any?, value: Float)
    abstract fun putStructure(tag: Any?, descriptor: SerialDescriptor): Encoder
    abstract fun putInt(value: Int, tag: Any?)
    abstract fun putLong(value: Long, tag: Any?)
    abstract fun putShort(tag: Any?, value: Short)
    abstract fun putString(tag: Any?, value: String)
    abstract fun putStructureEnd(descriptor: SerialDescriptor)

    open fun popTag(): Any? {
        val tags = state as ArrayList<Any?>
        if (tags.isEmpty()) throw SerializationException("No tag in stack for requested element")
        // The stack is last-in first-out: after pushing "a" and then "b", the first pop returns
        // "b".
        return tags.removeAt(tags.lastIndex)
    }
}
