/*
 * Arena actor for the UFO bone prop, built from the "dog" assets with its default animation at a
 * fixed scale.
 */
package app.village.dog

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene as Arena
import rs.lib.mp.pixi.setScale

class UfoBoneItem(arena: Arena) :  ArenaActor(arena){
    init {
        name = "ufo_bone"
        setAssetFolder("dog")
        setAtlasFolder("dog")
        setSkeletonFiles(arrayOf("ufo_bone.skel"))
        setDefaultAnimation("default")
        setScale(0.06f)
    }
}
