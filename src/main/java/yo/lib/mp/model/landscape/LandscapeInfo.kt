package yo.lib.mp.model.landscape

/**
 * A landscape and its manifest. The id tells where it comes from: a content URL, a local file
 * (file://), the landscape server (http, https), or one of the app's own landscapes (an id
 * without a scheme).
 */
class LandscapeInfo(val id: String?, val manifest: LandscapeManifest) {
    companion object {
        fun isContentUrl(id: String): Boolean = id.startsWith("content:")

        fun isLocal(id: String): Boolean = id.startsWith("file:")

        fun isRemote(id: String): Boolean = id.startsWith("http:") || id.startsWith("https:")

        fun isNative(id: String): Boolean = !id.contains(':')
    }
}
