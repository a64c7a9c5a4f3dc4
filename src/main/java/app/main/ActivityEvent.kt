package app.main

import android.content.Intent
import rs.core.event.Event

/**
 * A result that reached MainActivity itself, such as the landscape card's (code 28).
 */
class ActivityEvent(val requestCode: Int, val resultCode: Int, val data: Intent?) : Event("activityResult")
