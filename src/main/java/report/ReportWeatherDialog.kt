package report

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import i18n.I18n
import weather.ReportedWeather
import weather.WeatherConditions

/**
 * Lets the user report the weather outside; [isSent] tells whether a condition was reported.
 */
class ReportWeatherDialog : DialogFragment() {
    var onDismiss: (() -> Unit)? = null
    var isSent = false
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val labels = CONDITIONS.map { WeatherConditions.getText(it) }.toTypedArray()
        return AlertDialog.Builder(requireActivity())
            .setTitle(I18n.translate("What is the weather now?"))
            .setItems(labels) { _, which ->
                ReportedWeather.report(CONDITIONS[which])
                isSent = true
            }
            .setNegativeButton(I18n.translate("Cancel"), null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    companion object {
        private val CONDITIONS = arrayOf("clear", "partlyCloudy", "overcast", "rain", "snow", "thunderstorm", "fog")
    }
}
