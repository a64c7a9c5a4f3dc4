/*
 * Base of the dog's scripts: a subclass fills build, which onInit calls after subscribeEvents, and
 * updateBehavior runs on each think. Scripts started through runParallel stay in a list that
 * doTick advances after the main tick and prunes once they finish. doFinish unsubscribes and
 * finishes any that are still running. A cancel reaches onStop only while the script is not
 * interruptible. Activity requests go to acceptActivity, which passes by default.
 */
package app.village.dog

import app.arena.script.ActivityResult
import app.arena.script.ArenaEventDispatcher
import app.arena.script.ScriptArenaActor
import app.scenario.VillageArena
import behavior.TargetScript
import app.village.VillageLevel
import rs.lib.mp.gl.actor.ActorScript
import scene.Target

/**
 * A dog script: walks to targets, runs sub-scripts, and scripts that run beside it.
 */
abstract class Script(id: String) : ScriptArenaActor(id) {
    constructor() : this("dog")

    private var interruptible = true
    private val parallel = ArrayList<ActorScript>()

    /**
     * The cast throws if the script is set on an actor that is not a DogActor.
     */
    override fun getActor(): DogActor = super.getActor() as DogActor

    val myActor: DogActor
        get() = getActor()

    val playController: PlayController
        get() = getActor().playController

    fun getCreature(): DogActor = getActor()

    fun getSubject(): DogActor = getActor()

    fun attach(dog: DogActor) {
        setActor(dog)
    }

    fun arena(): VillageArena = getActor().arenaScene as VillageArena

    fun getArea(): DogArea = getActor().getArea()

    fun getState(): ArenaEventDispatcher = getEventDispatcher()

    fun getSeason(): String = getContextName()

    fun isDebug(): Boolean = getArenaActor().isDebug()

    fun getCurrentPlace(): VillageLevel.Id = getActor().getPlaceId()

    fun getWalkDirection(): Int = getActor().getDirection()

    fun getLandmark(): VillageLevel = getArea().getLandmark(getCurrentPlace())

    fun getLandmarkX(): Float = getArea().getX(getCurrentPlace())

    /**
     * The road is to be kept off while its warning is set.
     */
    fun isBlocked(): Boolean = getState().isSet("beware_road")

    fun setInterruptible(value: Boolean) {
        interruptible = value
    }

    /**
     * Renamed on the JVM, where setDirectionMask is also the name of the setter of the inherited
     * directionMask property.
     */
    @JvmName("applyDirectionMask")
    fun setDirectionMask(value: Int) {
        directionMask = value
    }

    fun runScript(script: ActorScript) {
        add(script)
    }

    fun runThen(script: ActorScript, callback: (ActorScript) -> Unit) {
        // The callback is handed the same script object that was queued.
        add(script) { callback(script) }
    }

    /**
     * Starts [script] on the dog beside this one; it ticks with this script and ends with it.
     */
    fun runParallel(script: ActorScript) {
        // A script already bound to an actor keeps that actor; only an unbound one is put on the
        // dog.
        if (!script.hasActor()) {
            script.setActor(getActor())
        }
        parallel.add(script)
        script.start()
    }

    /**
     * Runs [callback] once the commands queued before it are done.
     */
    fun doOnFinish(callback: () -> Unit) {
        addCallback { callback() }
    }

    fun cancelTask() {
        resetCommands()
    }

    fun moveTo(placeId: VillageLevel.Id) {
        // Queues the walk with no callback, unlike walkTo.
        add(TargetScript(getArea().targetAt(placeId)))
    }

    fun walkTo(placeId: VillageLevel.Id, callback: () -> Unit) {
        walkTo(getArea().targetAt(placeId), callback)
    }

    fun walkTo(target: Target, callback: () -> Unit) {
        add(TargetScript(target)) { callback() }
    }

    fun walkToFacing(placeId: VillageLevel.Id, direction: Int, callback: () -> Unit) {
        val target = getArea().targetAt(placeId)
        // Set before queuing, because walkTo hands this same target object to the TargetScript.
        target.setArrivalDirection(direction)
        walkTo(target, callback)
    }

    fun addActorToStage() {
        arena().getContent().addChild(getActor())
    }

    open fun build() {
    }

    open fun acceptActivity(activityId: String): ActivityResult = ActivityResult.PASS

    /**
     * Asked instead of a cancel when the script is not interruptible; true keeps it running.
     */
    open fun onStop(): Boolean = false

    open fun updateBehavior() {
    }

    open fun subscribeEvents() {
    }

    open fun unsubscribeEvents() {
    }

    override fun onInit() {
        super.onInit()
        // Listeners are in place before build queues and starts the first steps.
        subscribeEvents()
        build()
    }

    override fun onThink() {
        updateBehavior()
    }

    override fun resolveActivity(activityId: String): ActivityResult = acceptActivity(activityId)

    override fun cancel() {
        // When interruptible is false and onStop returns true, the cancel is dropped; with the
        // default false it goes through. When interruptible is true, onStop is never asked.
        if (!interruptible && onStop()) return
        super.cancel()
    }

    override fun doTick(deltaMs: Long) {
        super.doTick(deltaMs)
        // A copy is iterated, so a parallel script may start another through runParallel during
        // its tick without changing the list under the loop.
        for (script in parallel.toList()) {
            script.tick(deltaMs)
        }
        // A script that ends during this tick is dropped on the same tick.
        parallel.removeAll { it.isFinished }
    }

    override fun doFinish() {
        super.doFinish()
        unsubscribeEvents()
        // Parallel scripts end with this one; the list is cleared afterwards, so it holds no
        // finished scripts.
        for (script in parallel.toList()) {
            script.finish()
        }
        parallel.clear()
    }
}

/**
 * The property form of isCancelled.
 */
val ActorScript.cancelled: Boolean
    get() = isCancelled

fun rs.core.event.Event.getType(): String = type
