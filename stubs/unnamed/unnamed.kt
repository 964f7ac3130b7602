// kotlinx.serialization stand-in: encoding of a nullable value.
package unnamed

object d_2 {
    /** A null goes to the encoder's null write; any other value gets the not-null mark, then the value. */
    @JvmStatic
    fun a(encoder: M9.d_2, serializer: J9.l, value: Any?) {
        if (value == null) {
            encoder.i()
        } else {
            encoder.y()
            encoder.T(serializer, value)
        }
    }
}
