/*
 * Puts a Graphics actor with alpha 0.5, raised 5 on y and named debugDestination, into the
 * landscape view's container.
 */
package app.scenario

import landscape.LandscapeView
import rs.lib.mp.pixi.Graphics
import rs.lib.mp.pixi.setAlpha
import rs.lib.mp.pixi.setColor
import rs.lib.mp.pixi.setName
import rs.lib.mp.pixi.setY
import yo.lib.mp.gl.landscape.actor.LandscapeActor

class DebugDestinationActor(landscape: LandscapeView) : LandscapeActor(landscape.getContainer(), Graphics().apply {
    setColor(0x4e8c)
    setAlpha(0.5f)
    setY(5.0f)
}) {
    init {
        setName("debugDestination")
    }
}
