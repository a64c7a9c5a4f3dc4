package behavior

import app.village.dog.Script
import kotlin.random.Random

class PlaceScript {
    /**
     * The dog lies down for a few rest clips; it is no longer sleepy after.
     */
    class Rest : Script("dog_rest") {
        override fun build() {
            addPlay("rest/start")
            repeat(Random.nextInt(2, 5)) {
                addPlay("rest/idle")
            }
            addPlay("rest/end")
            addCallback { myActor.rested() }
            startActions()
        }
    }
}
