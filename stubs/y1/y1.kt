// AndroidX core stand-in: content info builders, content receiving.
package y1

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View

class c_2(@JvmField val a: ContentInfo) {
    interface b_2 {
        fun b(uri: Uri?)
        fun a(extras: Bundle?)
        fun build(): c_2
    }

    /** The platform builder. */
    class a_2(clip: ClipData, source: Int) : b_2 {
        private val builder = ContentInfo.Builder(clip, source)

        override fun b(uri: Uri?) { builder.setLinkUri(uri) }
        override fun a(extras: Bundle?) { builder.setExtras(extras) }
        override fun build() = c_2(builder.build())
    }

    /** The compat builder, whose clip and source are filled in directly. */
    class c_3 : b_2 {
        @JvmField
        var a: ClipData? = null

        @JvmField
        var b = 0
        private var linkUri: Uri? = null
        private var extras: Bundle? = null

        override fun b(uri: Uri?) { linkUri = uri }
        override fun a(extras: Bundle?) { this.extras = extras }
        override fun build() = a_2(a!!, b).also { it.b(linkUri); it.a(extras) }.build()
    }
}

object L_2 {
    /** Hands [info] to the view's receive-content path and returns what it did not consume. */
    @JvmStatic
    fun l(view: View, info: c_2): c_2? = view.performReceiveContent(info.a)?.let { c_2(it) }
}
