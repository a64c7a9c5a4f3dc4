package app.cow

import app.scenario.ClipScript

class CowTestScript : ClipScript("cow_test", "idle", "graze", "moo")

class IdleScript : ClipScript("cow_idle", "idle", "graze", "idle")

/**
 * Walks the tracks queued on it; with [setUfo] the cow grazes until the UFO lifts it.
 */
class WalkScript : ClipScript("cow_walk") {
    private var ufo = false

    fun setUfo(value: Boolean) {
        ufo = value
    }

    override fun onInit() {
        if (ufo) {
            addPlay("graze")
            setupUfo()
        }
        super.onInit()
    }
}
