// kotlinx.serialization stand-in: serializer, deserializer and the serialization error.
package kotlinx.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Unlike kotlinx.serialization's, this strategy has no descriptor.
 */
interface SerializationStrategy {
    fun serialize(encoder: Encoder, value: Any?)
}

interface DeserializationStrategy {
    val descriptor: SerialDescriptor
    fun deserialize(decoder: Decoder): Any?
}

class SerializationException(message: String) : IllegalArgumentException(message)
