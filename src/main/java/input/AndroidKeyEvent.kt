/*
 * Wraps an Android KeyEvent and its time as an event of type "key".
 */
package input

import android.view.KeyEvent
import rs.core.event.Event

class AndroidKeyEvent(val event: KeyEvent, val time: Long) : Event("key")
