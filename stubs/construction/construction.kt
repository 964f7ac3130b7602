// Stand-in for the JSON library's object construction, handing on to Gson's allocator.
package construction

import com.google.gson.internal.UnsafeAllocator

fun interface ObjectFactory {
    fun construct(): Any
}

class Allocator {
    /** An instance of [type] made without running a constructor. */
    fun create(type: Class<*>): Any = UnsafeAllocator.INSTANCE.newInstance(type)

    companion object {
        @JvmField
        val shared = Allocator()
    }
}
