// AndroidX core stand-in: content info builders, content receiving.
package androidx.core.view

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View

class ContentInfoCompat(@JvmField val info: ContentInfo) {
    interface BuilderCompat {
        fun setLinkUri(uri: Uri?)
        fun setExtras(extras: Bundle?)
        fun build(): ContentInfoCompat
    }

    /** The platform builder. */
    class BuilderCompat31Impl(clip: ClipData, source: Int) : BuilderCompat {
        private val builder = ContentInfo.Builder(clip, source)

        override fun setLinkUri(uri: Uri?) { builder.setLinkUri(uri) }
        override fun setExtras(extras: Bundle?) { builder.setExtras(extras) }
        override fun build() = ContentInfoCompat(builder.build())
    }

    /** The compat builder, whose clip and source are filled in directly. */
    class BuilderCompatImpl : BuilderCompat {
        @JvmField
        var clip: ClipData? = null

        @JvmField
        var source = 0
        private var linkUri: Uri? = null
        private var extras: Bundle? = null

        override fun setLinkUri(uri: Uri?) { linkUri = uri }
        override fun setExtras(extras: Bundle?) { this.extras = extras }
        override fun build() =
            BuilderCompat31Impl(clip!!, source).also { it.setLinkUri(linkUri); it.setExtras(extras) }.build()
    }
}

object ViewCompat {
    /** Hands [info] to the view's receive-content path and returns what it did not consume. */
    @JvmStatic
    fun performReceiveContent(view: View, info: ContentInfoCompat): ContentInfoCompat? =
        view.performReceiveContent(info.info)?.let { ContentInfoCompat(it) }
}
