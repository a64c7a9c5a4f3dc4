package app.village.dog

class Abduction {
    /**
     * The UFO lifts the dog by the bone it dangles, and lets it down again.
     */
    class LiftScript : Script("dog_ufo_lift") {
        override fun build() {
            addCallback { showBone() }
            addPlay("ufo/lift")
            addCallback {
                myActor.ufoBone.removeFromParent()
                myActor.makeSick()
            }
            startActions()
        }

        private fun showBone() {
            val bone = myActor.ufoBone
            bone.setWorldX(myActor.getWorldX())
            bone.setWorldZ(myActor.getWorldZ() - 1f)
            arena().getContent().addChild(bone)
        }
    }
}
