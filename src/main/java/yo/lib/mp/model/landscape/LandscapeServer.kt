package yo.lib.mp.model.landscape

import android.net.Uri
import distribution.ServerHost

/**
 * The landscape server: landscape pages are <base>/<short id>, their comments
 * <base>/<short id>/comments, on the host "landscape." + the server domain (which may carry a
 * port).
 */
object LandscapeServer {
    fun getLandscapeBaseUrl(): String = "http://" + getHost() + "/l"

    fun isLandscapeUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return (uri.scheme == "http" || uri.scheme == "https") && uri.authority == getHost()
    }

    fun isLandscapeCommentoUrl(url: String): Boolean = isLandscapeUrl(url) && Uri.parse(url).lastPathSegment == "comments"

    /**
     * The segment after "l" in a server URL; an id of the app's own landscape gives its short id.
     */
    fun getShortId(id: String): String {
        if (!LandscapeInfo.isRemote(id)) return NativeLandscapeIds.findShortId(id)
        val segments = Uri.parse(id).pathSegments
        val i = segments.indexOf("l")
        return checkNotNull(segments.getOrNull(i + 1)) { "No landscape in $id" }
    }

    private fun getHost(): String = "landscape." + ServerHost.getDomain()
}
