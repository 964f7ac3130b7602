// Google Play services stand-in: a finished task with its result or failure.
package com.google.android.gms.tasks

class Task<T>(private val result: T?, private val failure: Exception?) {
    fun m(): Boolean = failure == null

    fun i(): T? = result

    fun h(): Exception? = failure

    /** The result, or the failure rethrown when it is a [type]. */
    fun <X : Throwable> j(type: Class<X>): T? {
        if (failure == null) return result
        if (type.isInstance(failure)) throw failure
        throw RuntimeException(failure)
    }
}
