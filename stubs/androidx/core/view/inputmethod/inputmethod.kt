// AndroidX core stand-in: the IME content info, over the platform InputContentInfo.
package androidx.core.view.inputmethod

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class InputContentInfoCompat(@JvmField val impl: Impl) {
    open class Impl(private val info: InputContentInfo) {
        open fun requestPermission() = info.requestPermission()
        val inputContentInfo: Any get() = info
        val description: ClipDescription get() = info.description
        val contentUri: Uri get() = info.contentUri
        val linkUri: Uri? get() = info.linkUri
    }
}
