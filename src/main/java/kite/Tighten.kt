package kite

import character.KiteStates

/**
 * Tightens the kite's rope with [count] pulls of the reel.
 */
class Tighten(private val count: Int) : KiteStates.PlayClip("kite/tighten") {
    private var done = 0

    override fun finish() {
        done++
        if (done < count && !isCancelled()) {
            onStart()
            return
        }
        super.finish()
    }

    override fun getName(): String = "tighten($count)"
}
