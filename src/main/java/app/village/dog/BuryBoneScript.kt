package app.village.dog

/**
 * Buries the carried bone where the dog stands; that spot becomes its stash.
 */
class BuryBoneScript : Script("dog_bury_bone") {
    override fun build() {
        addPlay("dig/start")
        addPlay("dig/loop")
        addCallback {
            myActor.setStash(DogActor.Stash(myActor.getWorldX(), myActor.getPlaceId()))
            myActor.setCarrying(DogActor.Carry.NONE)
        }
        addPlay("dig/end")
        startActions()
    }
}
