// Google Play services stand-in: a finished task with its result or failure.
package com.google.android.gms.tasks

class Task<T>(val result: T?, val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null

    /** The result, or the failure rethrown when it is a [type]. */
    fun <X : Throwable> getResult(type: Class<X>): T? {
        if (exception == null) return result
        if (type.isInstance(exception)) throw exception
        // Google's Task throws RuntimeExecutionException, a RuntimeException subclass, here.
        throw RuntimeException(exception)
    }
}

interface Continuation {
    fun then(task: Task<*>): Any?
}
