/*
 * Lets the user pick a document tree folder and keeps read and write permission on it across
 * restarts. It stores that folder as the landscape storage folder and reports OK or CANCELLED
 * through onResult.
 */
package ui

import android.content.Intent
import androidx.fragment.app.Fragment
import rs.core.event.ValueSignal
import rs.core.log
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

class StorageAccessRequest(private val fragment: Fragment, private val resultController: ActivityResultController) {
    enum class Result {
        OK,
        CANCELLED
    }

    val onResult = ValueSignal<Result>()

    fun start(reason: StorageAccessReason) {
        log("StorageAccessRequest.start(), reason=$reason")
        // The one-shot listener is registered before the picker launches, so the result cannot
        // arrive unheard.
        resultController.onResult.once { result: ActivityResultController.Result ->
            val treeUri = result.data?.data
            // A result that is not OK, or one without a tree URI, counts as cancelled.
            if (!result.isOk || treeUri == null) {
                onResult.dispatch(Result.CANCELLED)
                return@once
            }
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            fragment.requireContext().contentResolver.takePersistableUriPermission(treeUri, flags)
            YoStorage.landscapeStorage.setStorageFolder(treeUri.toString())
            onResult.dispatch(Result.OK)
        }
        resultController.launch(fragment, Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))
    }
}
