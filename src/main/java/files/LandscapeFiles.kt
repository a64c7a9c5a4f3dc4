package files

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File

object LandscapeFiles {
    /**
     * Sends the landscape file at [uri], letting the receiver read it.
     */
    fun createIntent(uri: Uri): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    /**
     * The content URI that [authority]'s FileProvider serves for a local landscape's file.
     */
    fun getContentUri(context: Context, info: LandscapeInfo, authority: String): Uri {
        val id = checkNotNull(info.id)
        check(LandscapeInfo.isLocal(id)) { "Not a local landscape: $id" }
        return FileProvider.getUriForFile(context, authority, File(checkNotNull(Uri.parse(id).path)))
    }
}
