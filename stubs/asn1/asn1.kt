// Bouncy Castle stand-in: a small DER object model and its parser.
package asn1

import java.io.IOException

open class ASN1Primitive {
    open fun toASN1Primitive(): ASN1Primitive = this

    companion object {
        /** Parses one DER object that fills [bytes]. */
        @JvmStatic
        @Throws(IOException::class)
        fun fromByteArray(bytes: ByteArray): ASN1Primitive {
            val items = parseAll(bytes, 0, bytes.size)
            if (items.size != 1) throw IOException("expected one object, found ${items.size}")
            return items[0]
        }

        private fun parseAll(bs: ByteArray, start: Int, end: Int): List<ASN1Primitive> {
            val items = ArrayList<ASN1Primitive>()
            var pos = start
            while (pos < end) {
                if (pos + 2 > end) throw IOException("truncated object")
                val id = bs[pos].toInt() and 0xff
                var length = bs[pos + 1].toInt() and 0xff
                pos += 2
                if (length >= 0x80) {
                    val count = length and 0x7f
                    // Indefinite (0x80) lengths and lengths over three bytes are refused; Bouncy
                    // Castle's parser reads indefinite-length BER and longer lengths.
                    if (count == 0 || count > 3 || pos + count > end) throw IOException("bad length")
                    length = 0
                    repeat(count) { length = (length shl 8) or (bs[pos++].toInt() and 0xff) }
                }
                if (pos + length > end) throw IOException("length beyond data")
                items.add(parseOne(id, bs, pos, pos + length))
                pos += length
            }
            return items
        }

        private fun parseOne(id: Int, bs: ByteArray, start: Int, end: Int): ASN1Primitive {
            val tagClass = id and 0xc0
            val tagNo = id and 0x1f
            if (id and 0x20 == 0) {
                // Every universal primitive becomes a DEROctetString carrying its tag number,
                // where Bouncy Castle builds the matching type, such as ASN1Integer.
                val primitive = DEROctetString(tagNo, bs.copyOfRange(start, end))
                return if (tagClass == 0) primitive else ASN1TaggedObject(tagClass, tagNo, 4, primitive)
            }
            val items = parseAll(bs, start, end)
            if (tagClass == 0) return ASN1Sequence(items)
            return ASN1TaggedObject(tagClass, tagNo, 3, items.singleOrNull() ?: ASN1Sequence(items))
        }
    }
}

/** A constructed object, such as a sequence. */
class ASN1Sequence(@JvmField val items: List<ASN1Primitive>) : ASN1Primitive()

/** A primitive object: its tag number and content octets (tag 4 is an octet string). */
class DEROctetString(@JvmField val tagNo: Int, @JvmField val octets: ByteArray) : ASN1Primitive()

/**
 * A tagged object: [explicitness] is 1 declared explicit, 2 declared implicit, 3 parsed constructed,
 * 4 parsed primitive; [obj] is the base object.
 */
class ASN1TaggedObject(
    @JvmField val tagClass: Int,
    @JvmField val tagNo: Int,
    @JvmField val explicitness: Int,
    @JvmField val obj: ASN1Primitive,
) : ASN1Primitive() {
    fun isExplicit(): Boolean = explicitness == 1 || explicitness == 3

    /** Rebuilds [base] as a constructed object. */
    fun rebuildConstructed(base: ASN1Primitive): ASN1Sequence = base as? ASN1Sequence ?: ASN1Sequence(listOf(base))
}
