package com.android.deskclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import rs.core.log

/**
 * Sets the alarms up when the app starts and when the system tells of a boot or a clock change.
 */
class YoAlarmInitReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        log("YoAlarmInitReceiver", "init alarms, action=" + intent.action)
    }

    companion object {
        fun init(context: Context?) {
            context ?: return
            context.sendBroadcast(Intent(context, YoAlarmInitReceiver::class.java))
        }
    }
}
