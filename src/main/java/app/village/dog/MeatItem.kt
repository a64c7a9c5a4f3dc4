/*
 * Arena actor for the dog's meat prop, built from the "dog" assets with the "run" animation at a
 * fixed scale.
 */
package app.village.dog

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene as Arena
import rs.lib.mp.pixi.setScale

class MeatItem(arena: Arena) : ArenaActor(arena) {
    init {
        name = "meat"
        setAssetFolder("dog")
        setAtlasFolder("dog")
        setSkeletonFiles(arrayOf("meat.skel"))
        setDefaultAnimation("run")
        setScale(0.09374999f)
    }
}
