package app.tractor

import app.scenario.ClipScript

/**
 * The tractor drives through; mode 4 pulls the pig on skis.
 */
class TractorScript : ClipScript("tractor", "start", "drive", "stop") {
    private var mode = 0

    fun setMode(value: Int) {
        mode = value
    }

    override fun onInit() {
        if (mode == 4) {
            addPlay("pull_ski")
        }
        super.onInit()
    }
}
