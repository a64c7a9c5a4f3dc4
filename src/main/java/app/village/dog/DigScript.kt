package app.village.dog

/**
 * Digs up [stash]: the bone, which the dog then carries, or a treasure, which it leaves.
 */
class DigScript(private val stash: DogActor.Stash) : Script("dog_dig") {
    private var treasure: String? = null

    fun setTreasure(value: String) {
        treasure = value
    }

    override fun build() {
        addPlay("dig/start")
        addPlay("dig/loop")
        val found = treasure
        if (found != null) {
            addPlay("dig/$found")
        } else {
            addCallback {
                if (myActor.getStash() === stash) {
                    myActor.setStash(null)
                }
                myActor.setCarrying(DogActor.Carry.BONE)
            }
        }
        addPlay("dig/end")
        startActions()
    }
}
