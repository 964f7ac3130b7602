// AndroidX Activity stand-in: the photo-picker contracts.
package androidx.activity.result.contract

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import media.PickRequest

class ActivityResultContracts {
    open class PickVisualMedia {
        /** What the picker shows; a null [mimeType] filters nothing. */
        sealed class VisualMediaType(@JvmField val mimeType: String?)

        object ImageAndVideo : VisualMediaType(null)

        /** The tab the picker opens on. */
        sealed class DefaultTab(@JvmField val value: Int) {
            object PhotosTab : DefaultTab(MediaStore.PICK_IMAGES_TAB_IMAGES)
        }

        open fun createIntent(context: Context, request: PickRequest): Intent {
            // Always opens the system photo picker; AndroidX falls back to ACTION_OPEN_DOCUMENT or
            // other pickers when that picker is unavailable.
            val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            request.mediaType?.mimeType?.let { intent.type = it }
            return intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_LAUNCH_TAB, request.defaultTab.value)
        }
    }

    class PickMultipleVisualMedia(private val maxItems: Int) : PickVisualMedia() {
        override fun createIntent(context: Context, request: PickRequest): Intent =
            super.createIntent(context, request).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, minOf(maxItems, request.maxItems))
    }
}
