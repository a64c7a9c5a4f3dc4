/*
 * Shows a single-choice dialog of server hosts and stores the pick in ServerOptions. The list
 * always begins with a translated Auto entry and one fixed host. A second host is added when
 * licenseManager.isRussiaAccountEstimation() or MpLogger.rd is true.
 */
package app.main

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import i18n.I18n as Localization
import rs.core.MpLogger
import yo.core.options.ServerOptions
import yo.lib.mp.model.YoModel

object ServerDialog {
    /**
     * Shows the server selection dialog.
     * @param context context
     */
    fun showServerDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Localization.translate("Server"))
        val servers = arrayListOf(Localization.translate("Auto"), "server1.example")
        if (YoModel.licenseManager.isRussiaAccountEstimation() || MpLogger.rd) {
            servers.add("server2.example")
        }
        val index = servers.indexOf(ServerOptions.getServerHost())
        // A stored host that is absent from the list preselects Auto at index 0.
        val selected = if (index == -1) 0 else index
        builder.setSingleChoiceItems(servers.toTypedArray<CharSequence?>(), selected) { dialog, position ->
            onServerSelected(
                servers,
                dialog,
                position
            )
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun onServerSelected(servers: List<String?>, dialog: DialogInterface, position: Int) {
        val host = servers.get(position)
        // The first entry is the automatic choice
        ServerOptions.setServerHost(if (position == 0) null else host)
        // Selecting a row saves it and closes the dialog immediately, with no confirm step.
        dialog.dismiss()
    }
}
