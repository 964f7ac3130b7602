// AndroidX Activity stand-in: a photo-picker request.
package media

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

class PickRequest {
    /**
     * Starts as null in this stub, whereas AndroidX's PickVisualMediaRequest defaults its media
     * type to images and videos.
     */
    @JvmField
    var mediaType: PickVisualMedia.VisualMediaType? = null

    @JvmField
    var maxItems = 0

    @JvmField
    var defaultTab: PickVisualMedia.DefaultTab = PickVisualMedia.DefaultTab.PhotosTab
}
