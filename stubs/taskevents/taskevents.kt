// Google Play services stand-in: task listeners.
package taskevents

import com.google.android.gms.tasks.Task

fun interface SuccessListener {
    fun onSuccess(result: Any?)
}

fun interface CompleteListener {
    fun onComplete(task: Task<*>)
}
