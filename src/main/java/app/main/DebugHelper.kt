/*
 * A debug menu on the overflow menu's host activity: item 0 opens the server dialog, and any other
 * item opens the main window's debug window.
 */
package app.main

import android.app.AlertDialog

class DebugHelper(private val controller: OverflowMenuController) {
    fun showMenu() {
        val activity = controller.hostActivity
        val items = arrayOf("Server", "Debug window")
        AlertDialog.Builder(activity)
            .setTitle("Debug")
            .setItems(items) { _, which ->
                if (which == 0) {
                    ServerDialog.showServerDialog(activity)
                } else {
                    controller.fragment.win.debugController.show()
                }
            }
            .show()
    }
}
