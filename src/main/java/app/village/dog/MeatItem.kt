package app.village.dog

import scene.Actor
import scene.Arena

/**
 * Meat prop from the "dog" assets, starting in its "run" animation.
 */
class MeatItem(arena: Arena) : Actor(arena) {
    init {
        name = "meat"
        setAssetFolder("dog")
        setAtlasFolder("dog")
        setSkeletonFiles(arrayOf("meat.skel"))
        setStartAnimation("run")
        setScale(0.09374999f)
    }
}
