// kotlinx.serialization stand-in: serializer, deserializer and the serialization error.
package J9

interface l {
    fun serialize(encoder: M9.d_2, value: Any?)
}

interface a_2 {
    val descriptor: L9.e_2
    fun deserialize(decoder: M9.c_2): Any?
}

class k_2(message: String) : IllegalArgumentException(message)
