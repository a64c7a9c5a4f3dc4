/*
 * Arena actor named sosiska that loads sosiska.skel from grandpa's skeleton and textures at scale
 * 0.78, added straight into the landscape container.
 */
package app.fishing.winter

import app.arena.script.ArenaScene as Arena
import app.arena.script.ArenaActor as ArenaSpineActor

class SosiskaActor(arena: Arena) : ArenaSpineActor(arena) {

    init {
        name = "sosiska"
        setSkeletonPath("grandpa")
        setTexturePath("grandpa")
        setSkeletonFiles(arrayOf("sosiska.skel"))
        setAnimationSet("animation")
        scale = 0.78124994f
    }

    override fun addToStage() {
        landscape().container().addChild(this)
    }
}
