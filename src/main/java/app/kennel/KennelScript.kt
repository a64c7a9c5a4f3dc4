package app.kennel

import app.scenario.ClipScript

/**
 * The dog goes into the kennel ([setEnter] true) or comes out of it.
 */
class KennelScript : ClipScript("dog_kennel") {
    private var enter = false

    fun setEnter(value: Boolean) {
        enter = value
    }

    override fun onInit() {
        addPlay(if (enter) "kennel/enter" else "kennel/exit")
        super.onInit()
    }
}
