// AndroidX Activity stand-in: a photo-picker request.
package media

class PickRequest {
    @JvmField
    var mediaType: String? = null

    @JvmField
    var maxItems = 0

    @JvmField
    var defaultTab = 0
}
