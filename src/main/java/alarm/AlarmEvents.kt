package alarm

import rs.core.event.ValueSignal

/**
 * Alarms that start ringing, and whether the main window is there to show them.
 */
class AlarmEvents {
    val onAlarmStarted = ValueSignal<Alarm>()

    @Volatile
    var isMainWindowVisible = false
}
