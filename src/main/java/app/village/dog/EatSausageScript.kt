package app.village.dog

/**
 * Eats the carried sausage, shown as the meat prop at the dog's feet while it lasts.
 */
class EatSausageScript : Script("dog_eat_sausage") {
    override fun build() {
        addCallback { showMeat() }
        addPlay("eat/start")
        addPlay("eat/loop")
        addPlay("eat/end")
        addCallback {
            myActor.meat.removeFromParent()
            myActor.setCarrying(DogActor.Carry.NONE)
        }
        startActions()
    }

    private fun showMeat() {
        val meat = myActor.meat
        meat.setWorldX(myActor.getWorldX() + myActor.directionSign * 30f)
        meat.setWorldZ(myActor.getWorldZ() - 1f)
        arena().getContent().addChild(meat)
    }
}
