// Kotlin runtime helper stand-in: the reply lists of the channel handlers.
package kotlin.jvm.internal

object E_2 {
    @JvmStatic
    fun n(value: Any?): ArrayList<Any?> = arrayListOf(value)
}

object l {
    @JvmStatic
    fun h(error: Throwable): ArrayList<Any?> = pigeon.HostMessages.wrapError(error)
}
