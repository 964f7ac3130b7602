// Google Play services stand-in: a continuation on a finished task.
package k5

import com.google.android.gms.tasks.Task

interface b_2 {
    fun d(task: Task<*>): Any?
}
