package ufo

/**
 * The village's UFO activity: at most one abduction at a time.
 */
class Ufo {
    private var activity: String? = null
    private val activityLevel = 1f

    fun getActivityLevel(): Float = activityLevel

    fun isBusy(): Boolean = activity != null

    fun startActivity(id: String) {
        activity = id
    }

    fun finishActivity() {
        activity = null
    }

    fun createAppearance(): Appearance = Appearance(this)

    /**
     * The UFO's visit over an actor; it ends the activity when it is over.
     */
    class Appearance(private val ufo: Ufo) {
        val durationMs = 4000L

        fun finish() {
            ufo.finishActivity()
        }
    }
}
