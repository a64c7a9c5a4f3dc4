package url

import android.net.Uri
import distribution.ServerHost

/**
 * Links into the app itself live on the host "app." + the server domain.
 */
object AppUrls {
    fun isAppUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return (uri.scheme == "http" || uri.scheme == "https") && uri.authority == "app." + ServerHost.getDomain()
    }
}
