/*
 * Defines an event named "orientation" that carries a device Configuration.
 */
package app.main

import android.content.res.Configuration
import rs.core.event.Event

class OrientationEvent(val data: Configuration) : Event("orientation")
