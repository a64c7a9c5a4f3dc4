package app.village.dog

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene
import geom.Rectangle
import app.village.VillageLevel
import rs.lib.mp.gl.actor.ActorScript
import scene.Target
import spine.ValueRange
import time.TimeUtils

/**
 * The dog. Its life loop is [DogBenchScript]; it goes between the places of its [DogArea], may
 * carry a bone or a sausage, and keeps one buried stash.
 */
class DogActor(arena: ArenaScene) : ArenaActor(arena) {
    enum class Carry {
        NONE,
        BONE,
        SAUSAGE
    }

    /**
     * A buried bone at world x [x] on level [placeId].
     */
    class Stash(private val x: Float, private val placeId: VillageLevel.Id) {
        fun getSpot(): Target = Target(x, placeId)
    }

    val meat = MeatItem(arena)
    val ufoBone = UfoBoneItem(arena)
    val playController = PlayController(this)

    private var area: DogArea? = null
    private var carrying = Carry.NONE
    private var stash: Stash? = null
    private var lastListenTime = 0L
    private var lastRestTime = TimeUtils.now()
    private var sickUntil = 0L

    init {
        name = "dog"
        setFolder("dog")
        setAtlas("dog")
        setSkeletons(arrayOf("dog.skel"))
        setDefaultAnimation("idle/default")
    }

    fun start() {
        onLoad {
            setPlaceId(VillageLevel.Id.BENCH)
            snapToPlace()
            isVisible = true
            runScript(DogBenchScript(this))
        }
    }

    /**
     * Back to the life loop once a scenario's script has left the dog without one.
     */
    override fun doScriptFinish(script: ActorScript) {
        threadController.post {
            if (!isDisposed && this.script == null) {
                runScript(DogBenchScript(this))
            }
        }
    }

    fun getArea(): DogArea = area ?: DogArea(getNavigation()).also { area = it }

    /**
     * The dog's place is its level: setting it puts the dog at the level's depth.
     */
    fun getPlaceId(): VillageLevel.Id = getLevelId()

    fun setPlaceId(value: VillageLevel.Id) {
        setLevelId(value)
    }

    fun getWalkRange(): ValueRange = getArea().getWalkRange(getPlaceId())

    /**
     * The ground of the current place, x by z.
     */
    fun getHomeBounds(): Rectangle {
        val range = getWalkRange()
        return Rectangle(range.min, getWorldZ(), range.max - range.min, 0f)
    }

    /**
     * Puts the dog on its place: at the level's depth, and inside its walk range.
     */
    fun snapToPlace() {
        val range = getWalkRange()
        setWorldX(getWorldX().coerceIn(range.min, range.max))
        setWorldZ(getPlaceId().z)
    }

    fun placeAnywhere() {
        setWorldX(getWalkRange().value())
        setWorldZ(getPlaceId().z)
    }

    fun getCarrying(): Carry = carrying

    fun setCarrying(value: Carry) {
        carrying = value
    }

    fun getStash(): Stash? = stash

    fun setStash(value: Stash?) {
        stash = value
    }

    fun isBusy(): Boolean = getActivity() != null

    fun getLastListenTime(): Long = lastListenTime

    fun setLastListenTime(value: Long) {
        lastListenTime = value
    }

    /**
     * Sleepy after [AWAKE_MS] without a rest.
     */
    fun isSleepy(): Boolean = TimeUtils.now() - lastRestTime > AWAKE_MS

    fun rested() {
        lastRestTime = TimeUtils.now()
    }

    /**
     * Sick for a while after a UFO lift.
     */
    fun isSick(): Boolean = TimeUtils.now() < sickUntil

    fun makeSick() {
        sickUntil = TimeUtils.now() + SICK_MS
    }

    fun startIdle() {
        isVisible = true
        playAnimation(0, "idle/default", true)
    }

    fun isTraced(): Boolean = isDebug()

    override fun doDispose() {
        meat.dispose()
        ufoBone.dispose()
        super.doDispose()
    }

    companion object {
        private const val AWAKE_MS = 10 * 60 * 1000L
        private const val SICK_MS = 60 * 1000L
    }
}
