package app.main

import time.TimeUtils
import kotlin.random.Random

/**
 * Shows the landscape at a random time of the current day; the back key returns it to live.
 */
class SurpriseController(private val controller: OverflowMenuController) {
    fun start() {
        val win = controller.fragment.win
        val dayStart = TimeUtils.getDay(TimeUtils.localNow()) * TimeUtils.DAY_MS
        val localTime = dayStart + Random.nextLong(TimeUtils.DAY_MS)
        win.threadController.post {
            val moment = win.model.momentModel.moment
            moment.setLocalTime(localTime)
            moment.apply()
        }
    }
}
