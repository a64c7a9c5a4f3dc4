package route

import app.arena.script.FinishState
import app.fishing.winter.GrandpaActor
import app.fishing.winter.SceneBase
import location.Location
import walk.RunState
import world.WorldModel

/**
 * A route the grandpa may take to one of the village's places: [init] picks the place, the
 * FollowScript walks there and does the place's clip. Cancelling frees the place.
 */
abstract class RouteScript(protected val grandpa: GrandpaActor, protected val world: WorldModel) {
    private var place: Location.Place? = null
    private var follow: FollowScript? = null

    protected abstract fun choosePlace(): Location.Place

    protected abstract fun getClip(): String

    fun init() {
        place = choosePlace()
    }

    fun getPlace(): Location.Place = checkNotNull(place) { "route not initialized" }

    fun cancel() {
        follow?.let { if (!it.isFinished) it.cancel() }
        place?.let { if (it.owner == grandpa.name) it.owner = null }
    }

    inner class FollowScript : SceneBase("grandpa_route") {
        init {
            follow = this
        }

        override fun buildScene() {
            add(RunState(getPlace().node))
            addPlay(getClip())
            add(FinishState())
        }
    }
}
