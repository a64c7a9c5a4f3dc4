package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.Container

/**
 * The container a landscape view sits in; it can hold the landscape still: while not playing,
 * its children get no frame updates.
 */
open class LandscapeNest : Container() {
    private var play = true

    fun setPlay(value: Boolean) {
        play = value
    }

    override fun frameUpdate(time: Long) {
        if (!play) return
        super.frameUpdate(time)
    }
}
