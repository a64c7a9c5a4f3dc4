package rs.lib.mp.pixi

typealias RsMotionEvent = MotionEvent

/**
 * A pointer event in stage coordinates. [action] takes android.view.MotionEvent's ACTION_* codes;
 * [pressed] tells whether the pointer is down.
 */
class MotionEvent(
    private val action: Int,
    private val globalX: Float,
    private val globalY: Float,
    private val pressed: Boolean
) {
    /**
     * Set by a listener that handled the event.
     */
    var consumed = false

    fun isUp(): Boolean = action == android.view.MotionEvent.ACTION_UP

    fun isMove(): Boolean = action == android.view.MotionEvent.ACTION_MOVE

    fun isPressed(): Boolean = pressed

    fun getGlobalX(): Float = globalX

    fun getGlobalY(): Float = globalY
}
