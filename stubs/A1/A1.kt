// AndroidX core stand-in: the IME content info, over the platform InputContentInfo.
package A1

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class g_2(@JvmField val a: c_2) {
    open class c_2(private val info: InputContentInfo) {
        open fun b() = info.requestPermission()
        fun d(): Any = info
        val description: ClipDescription get() = info.description
        fun a(): Uri = info.contentUri
        fun c(): Uri? = info.linkUri
    }
}
