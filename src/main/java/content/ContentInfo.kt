package content

import rs.core.file.FileTypes

/**
 * What a content URI holds, from its MIME type and file name.
 */
class ContentInfo(val mimeType: String?, val name: String?) {
    fun isLandscape(): Boolean = name?.endsWith(".yla", ignoreCase = true) == true

    fun isImage(): Boolean = FileTypes.isImageMimeType(mimeType)
}
