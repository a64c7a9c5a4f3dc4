package app.village.dog

import scene.Actor
import scene.Arena

/**
 * Bone prop from the "dog" assets, starting in its "default" animation.
 */
class UfoBoneItem(arena: Arena) :  Actor(arena){
    init {
        name = "ufo_bone"
        setAssetFolder("dog")
        setAtlasFolder("dog")
        setSkeletonFiles(arrayOf("ufo_bone.skel"))
        setStartAnimation("default")
        setScale(0.06f)
    }
}
