/*
 * Defines the dog's ClipScript subclasses. DigScript queues its dig plays in onInit, and the item
 * chosen with setItem decides the last play.
 */
package app.dog

import app.scenario.ClipScript

class DogTestScript : ClipScript("dog_test", "idle", "sit", "stand", "bark")

class DogUfoScript : ClipScript("dog_ufo")

class DogUnderSnowScript : ClipScript("dog_under_snow", "snow/dive", "snow/dig", "snow/jump_out")

/**
 * Digs up the item given by [setItem].
 */
class DigScript : ClipScript("dog_dig") {
    private var item = "bone"

    fun setItem(name: String) {
        item = name
    }

    /**
     * setItem only takes effect if called before onInit runs. With the default "bone", this queues
     * "dig/found_bone" after the start and dig plays, before super.onInit runs.
     */
    override fun onInit() {
        addPlay("dig/start")
        addPlay("dig/dig")
        addPlay("dig/found_$item")
        super.onInit()
    }
}
