/*
 * Builds an explicit intent for LandscapeEditorActivity that carries the landscape URI as its data
 * plus the caller's extras.
 */
package editorlaunch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import editor.LandscapeEditorActivity

object LandscapeEditorIntents {
    fun create(context: Context, landscapeUri: Uri, extras: Bundle): Intent {
        return Intent(context, LandscapeEditorActivity::class.java).setData(landscapeUri).putExtras(extras)
    }
}
