package app.village.dog

import command.ActorState
import command.CallbackCommand
import scene.Target

class VisitScript {
    /**
     * Goes where [request] calls [dog]; the request is answered on arrival.
     */
    class VisitTarget(private val dog: DogActor, private val request: PlayController.Request) :
        Target(request.x, request.placeId) {
        override fun createArrivalTask(): ActorState = CallbackCommand { dog.playController.getRequests().remove(request) }
    }
}
