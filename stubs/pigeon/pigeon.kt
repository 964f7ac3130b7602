// Flutter plugins' pigeon stand-in: channel errors, error lists and call results.
package pigeon

import messaging.MessageReply

object HostMessages {
    open class ChannelError(@JvmField val details: Any?, @JvmField val code: String?, message: String?) :
        RuntimeException(message)

    @JvmStatic
    fun connectionError(channelName: String?) =
        ChannelError("", "channel-error", "Unable to establish connection on channel: '$channelName'.")

    /** A call's result as the reply list. */
    @JvmStatic
    fun wrapResult(value: Any?): ArrayList<Any?> = arrayListOf(value)

    /** An error as the reply list: code, message, details. */
    @JvmStatic
    fun wrapError(error: Throwable): ArrayList<Any?> =
        if (error is ChannelError) arrayListOf(error.code, error.message, error.details)
        else arrayListOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}")

    /** Answers a call once: a value at index 0 of [wrapped], or the wrapped error. */
    open class Result(private val wrapped: ArrayList<Any?>, private val reply: MessageReply) {
        fun success(value: Any?) {
            wrapped.add(0, value)
            reply.reply(wrapped)
        }

        fun error(error: Throwable) = reply.reply(wrapError(error))
    }
}
