// Stand-in for the image-picker plugin's own classes.
package imagepicker

import android.app.Activity
import android.content.Intent
import pigeon.HostMessages

typealias PickerResult = HostMessages.Result

class PickerPlugin {
    class ActivityState(@JvmField val activity: Activity?, @JvmField val delegate: PickerDelegate)

    @JvmField
    var activityState: ActivityState? = null

    /** A result that arrived while no call was pending, once; null when there is none. */
    fun retrieveResult(): List<String>? = activityState?.delegate?.takeLostResult()
}

class PickerDelegate(@JvmField val activity: Activity) {
    private var pending: PickerResult? = null
    private var lostResult: List<String>? = null

    /** Refuses while another call is pending. */
    fun setPendingCall(selection: Any?, options: Any?, result: PickerResult): Boolean {
        if (pending != null) return false
        pending = result
        return true
    }

    /** Answers the pending call with the picked items, or keeps them for retrieveResult. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != 2347) return false
        val clip = data?.clipData
        val picked = when {
            resultCode != Activity.RESULT_OK -> emptyList()
            // URIs are passed on as text; the image_picker plugin's delegate copies picked content
            // to files and answers with their paths.
            clip != null -> (0 until clip.itemCount).map { clip.getItemAt(it).uri.toString() }
            else -> listOfNotNull(data?.data?.toString())
        }
        val result = pending
        pending = null
        if (result != null) result.success(picked) else lostResult = picked
        return true
    }

    fun takeLostResult() = lostResult.also { lostResult = null }

    companion object {
        @JvmStatic
        fun reportAlreadyActive(result: PickerResult) =
            result.error(Messages.PickerError("already_active", "Image picker is already active"))
    }
}

object Messages {
    class MediaOptions(@JvmField val selection: Any?)

    class GeneralOptions(
        @JvmField val allowMultiple: Boolean,
        @JvmField val usePhotoPicker: Boolean,
        @JvmField val limit: Long?,
    )

    class PickerError(code: String, message: String?) : HostMessages.ChannelError(null, code, message)

    @JvmStatic
    fun wrapError(error: Throwable) = HostMessages.wrapError(error)
}

object PickerLimits {
    @JvmStatic
    fun maxItems(options: Messages.GeneralOptions): Int = options.limit?.toInt() ?: Int.MAX_VALUE
}
