// Bouncy Castle stand-in: a small DER object model and its parser.
package ga

import java.io.IOException

open class x_2 {
    open fun g(): x_2 = this

    companion object {
        /** Parses one DER object that fills [bytes]. */
        @JvmStatic
        @Throws(IOException::class)
        fun C(bytes: ByteArray): x_2 {
            val items = parseAll(bytes, 0, bytes.size)
            if (items.size != 1) throw IOException("expected one object, found ${items.size}")
            return items[0]
        }

        private fun parseAll(bs: ByteArray, start: Int, end: Int): List<x_2> {
            val items = ArrayList<x_2>()
            var pos = start
            while (pos < end) {
                if (pos + 2 > end) throw IOException("truncated object")
                val id = bs[pos].toInt() and 0xff
                var length = bs[pos + 1].toInt() and 0xff
                pos += 2
                if (length >= 0x80) {
                    val count = length and 0x7f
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

        private fun parseOne(id: Int, bs: ByteArray, start: Int, end: Int): x_2 {
            val tagClass = id and 0xc0
            val tagNo = id and 0x1f
            if (id and 0x20 == 0) {
                val primitive = i0_2(tagNo, bs.copyOfRange(start, end))
                return if (tagClass == 0) primitive else E_2(tagClass, tagNo, 4, primitive)
            }
            val items = parseAll(bs, start, end)
            if (tagClass == 0) return A_2(items)
            return E_2(tagClass, tagNo, 3, items.singleOrNull() ?: A_2(items))
        }
    }
}

/** A constructed object, such as a sequence. */
class A_2(@JvmField val items: List<x_2>) : x_2()

/** A primitive object: its tag number and content octets (tag 4 is an octet string). */
class i0_2(@JvmField val tagNo: Int, @JvmField val octets: ByteArray) : x_2()

/**
 * A tagged object: [v] the tag class, [u] the explicitness (1 declared explicit, 2 declared implicit,
 * 3 parsed constructed, 4 parsed primitive) and [x] the base object.
 */
class E_2(@JvmField val v: Int, @JvmField val tagNo: Int, @JvmField val u: Int, @JvmField val x: x_2) : x_2() {
    fun J(): Boolean = u == 1 || u == 3

    /** Rebuilds [base] as a constructed object. */
    fun K(base: x_2): A_2 = base as? A_2 ?: A_2(listOf(base))
}
