/*
 * Runs a dog actor's behaviour around the village bench, one decision per updateBehavior call.
 * Each call goes through a fixed order of choices: put the dog on stage if needed, deal with a
 * carried bone or sausage, maybe play in snow, take a requested visit or a bench target, maybe
 * start a UFO abduction, and otherwise wander. Wandering uses a target kept in pendingTask, which
 * is passed through the TaskSelector. When the script stops, the dog is hidden and chooseNextMove
 * queues its next trip. acceptActivity lets outside activities start a play interaction, and the
 * script listens to the "beware_road" state key while it is subscribed.
 */
package app.village.dog

import behavior.PlaceScript
import behavior.TargetScript
import behavior.TaskSelector
import behavior.TurnScript
import app.arena.script.isOnStage
import app.math.Angles
import interactions.InteractionGrandpaDogPlay
import app.village.VillageLevel as Landmark
import moves.HideScript
import people.BenchFlags
import people.Human
import people.IdleTarget
import road.Road
import rs.core.mpLog
import rs.lib.mp.pixi.setVisible
import app.arena.script.ActivityResult as ActivityReply
import app.arena.script.ArenaEventDispatcher as EventHub
import scene.Place
import scene.Target
import scripts.AppearanceScript
import scripts.DetachedScript
import app.village.dog.DogActor as Dog
import command.ActorState
import time.TimeUtils as Clock
import ufo.Ufo
import util.RandomUtil
import kotlin.random.Random

class DogBenchScript(dog: Dog? = null) : Script(), EventHub.Listener<Any> {
    init {
        if (dog != null) {
            attach(dog)
        }
        // The dog's scripts cannot be interrupted once started.
        setInterruptible(false)
    }

    /**
     * Wander target reused across updateBehavior calls until a play task starts, the selector
     * returns nothing, or the script stops.
     */
    private var pendingTask: Target? = null

    private val taskSelector = TaskSelector(this)

    override fun acceptActivity(activityId: String): ActivityReply {
        // A busy dog refuses every activity, even the two it knows.
        if (myActor.isBusy()) return ActivityReply.REJECT
        // Only these two ids are taken; any other id returns PASS so something else can handle it.
        if (activityId == "play_dog_stick" || activityId == "dog_eats_sausage") {
            cancelTask()
            playInteraction(activityId)
            return ActivityReply.ACCEPT
        }
        return ActivityReply.PASS
    }

    /**
     * Expects the current interaction to be an InteractionGrandpaDogPlay; a null or different
     * interaction makes the cast throw.
     */
    private fun playInteraction(anim: String) {
        myActor.setActivity(anim)
        val interaction = playController.getInteractions().getCurrent() as InteractionGrandpaDogPlay
        val dogTarget = interaction.DogTarget()
        runParallel(DetachedScript(TargetScript(dogTarget)))
    }

    private fun goToBench() {
        moveTo(Landmark.Id.BENCH)
        // From the bench the dog shows up either on the bench or on the road
        doOnFinish {
            // Direction 1 puts the dog on the bench; any other direction puts it outside at the
            // road lane depth before it approaches the road.
            myActor.setDirection(Angles.random())
            if (myActor.getDirection() == 1) {
                myActor.setPlaceId(Landmark.Id.BENCH)
            } else {
                myActor.setPlaceId(Place.Id.outside())
                myActor.setWorldZ(Road.Lane().getZ())
            }
            myActor.snapToPlace()
            runScript(TargetScript(Road.approach(myActor.getDirection())))
        }
    }

    /**
     * Three branches by what the dog carries, then a walk to a random landmark. That walk runs on
     * every path that did not return early, including both carry branches.
     */
    private fun chooseNextMove() {
        if (myActor.getCarrying() == Dog.Carry.BONE) {
            // Carrying a bone: take it to another spot
            val locations = BONE_SPOTS.toMutableList()
            // BONE_SPOTS has three entries, so at least two remain after removing the current
            // place.
            locations.remove(myActor.getPlaceId())
            moveTo(RandomUtil.pick(locations))
        } else if (myActor.getCarrying() != Dog.Carry.SAUSAGE) {
            if (myActor.isSleepy() || myActor.isSick()) {
                goToBench()
                return
            }
            // Each chance below draws a new number, so the real odds chain: about 10% bench, 9%
            // stash or bone fetch, 8.1% and then 0.73% tree dig.
            if (Random.nextFloat() < 0.1f) {
                goToBench()
                return
            }
            if (Random.nextFloat() < 0.1f) {
                val stash = myActor.getStash()
                // With a known stash the dog digs it up; without one it fetches a new bone from
                // above the road.
                if (stash != null) {
                    walkTo(stash.getSpot()) { runScript(DigScript(stash)) }
                    return
                }
                walkTo(Landmark.Id.ABOVE_ROAD) { myActor.setCarrying(Dog.Carry.BONE) }
                return
            }
            if (Random.nextFloat() < 0.01f) {
                walkToFacing(Landmark.Id.TREE, 2) {
                    val dig = DigScript(Dog.Stash(-470.0f, Landmark.Id.TREE))
                    dig.setTreasure("chest")
                    runScript(dig)
                }
                return
            }
        } else {
            // Carrying a sausage: take it to another place
            val locations = getArea().getPlaceIds().toMutableList()
            locations.remove(myActor.getPlaceId())
            moveTo(RandomUtil.pick(locations))
        }
        val dest = getArea().getLandmarks().random(Random)
        val placeId = dest.getId()
        val dir = getActor().getDirection()
        // Keeps the current direction 90% of the time and turns round 10% of the time.
        val facing = if (Random.nextFloat() < 0.1f) Angles.flip(getActor().getDirection()) else dir
        walkToFacing(placeId, facing) { idleDoneAction() }
    }

    /**
     * When the dog is neither sleepy nor sick, the odds are 40% a random landmark, 40% placeDog
     * and 20% hiding; a sleepy or sick dog always hides.
     */
    private fun settle() {
        if (!myActor.isSleepy() && !myActor.isSick()) {
            if (Random.nextFloat() >= 0.2f) {
                if (Random.nextFloat() < 0.5f) {
                    getActor().setPlaceId(getArea().getLandmarks().random(Random).getId())
                    getActor().placeAnywhere()
                    return
                }
                placeDog()
                return
            }
        }
        runScript(HideScript())
    }

    fun scheduleSettle() {
        doOnFinish { settle() }
    }

    fun startAbduction() {
        runParallel(AppearanceScript(getWorld().createAppearance()))
        runScript(Abduction.LiftScript())
        doOnFinish { myActor.startIdle() }
    }

    /** Picks the music target, or a random target for a human on the bench the dog has not listened to recently. */
    private fun pickPlayTask(): Target? {
        if (getState().isSet("music_play")) {
            return MusicBenchAction(this)
        }
        val actions = ArrayList<HumanBenchAction>()
        for (human in Human.entries) {
            if (getState().isSet(BenchFlags.keyFor(human)) &&
                Clock.now() - myActor.getLastListenTime() > Random.nextInt(10, 100) * 1000L) {
                actions.add(HumanBenchAction(human, this))
            }
        }
        if (actions.isNotEmpty()) {
            return RandomUtil.pickFrom(actions.toTypedArray())
        }
        return null
    }

    /** Returns a visit target if a request waits for the dog, otherwise a bench target while at the bench. */
    private fun createTask(): Target? {
        // A pending request for this subject comes before any bench target.
        val request = playController.getRequests().findFor(getSubject().name)
        if (request != null) {
            return VisitScript.VisitTarget(myActor, request)
        }
        if (getCurrentPlace() == Landmark.Id.BENCH) {
            return pickPlayTask()
        }
        return null
    }

    /**
     * Widens the walk range so it reaches the point 40 units ahead in the walk direction, then
     * draws a random x inside it. For example, if that point is 140 and the range ends at 120, the
     * end becomes 140.
     */
    private fun computeTargetX(): Float {
        val range = myActor.getWalkRange()
        val targetX = myActor.getWorldX() + Angles.sign(getWalkDirection()) * 40f
        if (getWalkDirection() == 2) {
            if (targetX - range.getEnd() > 0f) {
                range.setEnd(targetX)
            }
        } else {
            if (range.getStart() - targetX > 0f) {
                range.setStart(targetX)
            }
        }
        return RandomUtil.inRange(range)
    }

    private fun createWanderTask(): Target {
        // From the bench, when walking in direction 1, there is a 50% chance to use the road
        // crossing, but only if it lies at least 40 units below the dog's x.
        if (myActor.getPlaceId() == Landmark.Id.BENCH && getWalkDirection() == 1 && Random.nextFloat() < 0.5f) {
            val crossing: Target = Road.Crossing()
            if (crossing.getX() + 40.0f <= myActor.getWorldX()) {
                return crossing
            }
        }
        // Inside a place that is not blocked, the target is the current landmark, and on arrival
        // the dog rests or turns (DogIdleTask).
        if (getCurrentPlace() != Place.Id.outside() && !isBlocked()) {
            val x = getLandmarkX()
            val id = getLandmark().getId()
            return object : Target(x, id) {
                override fun createArrivalTask(): ActorState = DogIdleTask(this@DogBenchScript)
            }
        }
        return IdleTarget()
    }

    override fun onStop(): Boolean {
        getActor().setVisible(false)
        pendingTask = null
        // Hides the dog, drops the wander target and queues the next trip; returning true reports
        // that the stop was handled.
        chooseNextMove()
        return true
    }

    fun placeDog() {
        if (!getActor().isOnStage()) {
            addActorToStage()
        }
        getActor().setVisible(true)
        getActor().setDirection(Angles.random())

        // A random landmark is picked first, then replaced by the bench when music plays or
        // grandpa or grandma sit there.
        getActor().setPlaceId(getArea().getLandmarks().random(Random).getId())

        // Someone is on the bench or music plays: start the dog at the bench.
        if (getState().isSet("music_play")
            || getState().isSet("grandpa_bench")
            || getState().isSet("grandma_bench")) {

            getActor().setPlaceId(Landmark.Id.BENCH)
        }

        getActor().snapToPlace()
    }

    override fun updateBehavior() {
        if (!getCreature().isOnStage()) {
            placeDog()
        }
        if (myActor.getCarrying() == Dog.Carry.BONE) {
            val centerX = myActor.getHomeBounds().getCenterX()
            val dx = myActor.getWorldX() - centerX
            // Positive when the dog is past its home centre in the direction it faces. For
            // example, centre 0, x 50 and a positive sign give 50, so it rests.
            val passed = Angles.sign(myActor.getDirection()) * dx
            if (passed > 0) {
                runScript(PlaceScript.Rest())
                return
            }
            val p = computeTargetX()
            runScript(TargetScript(Target(p, myActor.getPlaceId())))
            runScript(BuryBoneScript())
            return
        }
        if (myActor.getCarrying() == Dog.Carry.SAUSAGE) {
            // Runs 100 to 200 units ahead in the facing direction (nextFloat is in [0,1)), then
            // eats.
            val p = myActor.getWorldX() + Angles.sign(myActor.getDirection()) * (Random.nextFloat() * 100.0f + 100.0f)
            runScript(TargetScript(Target(p, myActor.getPlaceId())))
            runScript(EatSausageScript())
            return
        }
        // Winter behavior
        if (getSeason() == "winter" && myActor.getPlaceId() != Landmark.Id.BENCH && SnowScript.isPossible(myActor) && Random.nextFloat() < 0.1f) {
            runScript(SnowScript())
            return
        }
        val playTask = createTask()
        // An available play or visit target runs exclusively and drops the current wander target.
        if (playTask != null && playTask.isAvailable()) {
            pendingTask = null
            val task = TargetScript(playTask)
            task.setExclusive(true)
            runScript(task)
            return
        }
        // The chance scales with world activity; a level of 1 gives 2% per call. It is limited to
        // an outdoor dog and a world that is not busy.
        if (Random.nextFloat() < getWorld().getActivityLevel() * 0.02f && playController.isOutdoors(myActor) && !getWorld().isBusy()) {
            getWorld().startActivity("dogUfoAbduction")
            startAbduction()
            return
        }
        val localTask = pendingTask ?: createWanderTask().also { pendingTask = it }
        val task = taskSelector.select(localTask)
        // With no selection the dog walks straight to the wander target and forgets it. Otherwise
        // the target is kept for the next call, and a sniff follows unless the walk was cancelled.
        if (task == null) {
            pendingTask = null
            runScript(TargetScript(localTask))
            return
        }
        runThen(TargetScript(task)) {
            if (!it.cancelled) {
                runScript(SniffScript())
            }
        }
    }

    /**
     * Arrival task: a 70% chance to rest, otherwise a parallel turn away from the walk direction.
     * It finishes at once in onStart.
     */
    class DogIdleTask(private val script: DogBenchScript) : ActorState() {
        override fun onStart() {
            if (Random.nextFloat() < 0.7f) {
                script.runScript(PlaceScript.Rest())
            } else {
                script.runParallel(TurnScript(Angles.flip(script.getWalkDirection())))
            }
            finish()
        }
    }

    companion object {
        private val BONE_SPOTS = arrayOf(Landmark.Id.ABOVE_ROAD, Landmark.Id.TREE, Landmark.Id.BACKYARD).toList()
    }

    fun idleDoneAction() {
    }

    override fun subscribeEvents() {
        // Must stay paired with the removal in unsubscribeEvents so the listener is not left
        // attached.
        getState().addListener("beware_road", this)
    }

    override fun unsubscribeEvents() {
        getState().removeListener("beware_road", this)
    }

    override fun onEvent(value: Any) {
        // Every value is cast to Event; any other type throws here.
        reactToEvent(value as EventHub.Event)
    }

    fun getWorld(): Ufo {
        return playController.getUfo()
    }

    fun reactToEvent(e: EventHub.Event) {
        // Logs the event only when debugging or when the creature is traced.
        if (isDebug() || getCreature().isTraced()) {
            mpLog("===${getSubject().name}.onEvent(${e.getType()})")
        }

        val eventType = e.getType()

        when (eventType) {
            "beware_road" -> {
                // road warnings cause no reaction
            }
        }
    }
}
