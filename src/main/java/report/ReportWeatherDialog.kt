/*
 * Asks the user what the weather is now, from a fixed list of seven conditions. Picking one stores
 * it on the last reported weather and marks the dialog as sent. On dismissal the owner's callback
 * runs first, and only then, if a condition was sent, the report count goes up by one.
 */
package report

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import i18n.I18n
import weather.ReportedWeather
import weather.WeatherConditions
import yo.lib.mp.model.options.UserWeatherOptions

class ReportWeatherDialog : DialogFragment() {
    var onDismiss: (() -> Unit)? = null
    var isSent = false
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The labels keep the order of CONDITIONS, so the item index the dialog passes back picks
        // the matching condition.
        val labels = CONDITIONS.map { WeatherConditions.getText(it) }.toTypedArray()
        return AlertDialog.Builder(requireActivity())
            .setTitle(I18n.translate("What is the weather now?"))
            .setItems(labels) { _, which ->
                ReportedWeather.last.condition = CONDITIONS[which]
                isSent = true
            }
            .setNegativeButton(I18n.translate("Cancel"), null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
        // Counted after the listener, which tells the first report from later ones.
        if (isSent) {
            UserWeatherOptions.reportCount++
        }
    }

    companion object {
        private val CONDITIONS = arrayOf(
            WeatherConditions.CLEAR,
            WeatherConditions.PARTLY_CLOUDY,
            WeatherConditions.OVERCAST,
            WeatherConditions.RAIN,
            WeatherConditions.SNOW,
            WeatherConditions.THUNDERSTORM,
            WeatherConditions.FOG
        )
    }
}
