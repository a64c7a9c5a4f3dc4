package app.fishing.winter

import actor.GaitSet
import app.arena.script.ArenaActor
import app.scenario.VillageArena
import character.MushroomActor
import character.MushroomWalk
import command.ActorState
import geom.Point2D
import geom.Point3D
import location.Location
import rs.core.event.ValueSignal
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.spine.SpineTrackEntry
import route.RouteScript
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The grandpa of the village. start() runs his life loop, GrandpaWanderScript, which picks his next
 * scene each time the last one ends.
 */
class GrandpaActor(val arena: VillageArena) : ArenaActor(arena), MushroomActor {
    private val grandpaContext = GrandpaContext(arena, this)
    private val rootMotion = RootMotion()
    private val walkAnimations = GrandpaWalkAnimations()
    private val stepEvent = ValueSignal<Int>()
    private val position = Position()
    private val activities = LinkedHashSet<Any>()
    private var routeScript: RouteScript? = null
    private var gaitSet: GaitSet? = null
    private var homeTransition: MushroomWalk? = null
    private var gaitName = "walk"
    private var umbrella = false
    private var stepCount = 0
    private var stepDistance = 0f
    private var lastX = Float.NaN
    private var lastZ = Float.NaN
    private var lastFrameTime = 0L

    /**
     * Set while a UFO holds the grandpa; endAbduction() clears it.
     */
    val state = Flag()

    override var currentAngle: Int = 0

    init {
        name = "grandpa"
        setFolder("grandpa")
        setSkeletons(arrayOf("grandpa.skel"))
        setDefaultAnimation("idle/default")
        spineObject.color = 0x1565C0
        setWorldX(150f)
        setWorldZ(1250f)
    }

    /**
     * Starts his life loop: the catalog runs the wander, which keeps wandering while the catalog
     * runs, and starts again when it ends.
     */
    fun start() {
        onLoad { if (!isDisposed) grandpaContext.getCatalog().start() }
    }

    /**
     * A scene's activities end with it; when no script follows, he goes back to his life loop.
     */
    override fun doScriptFinish(script: ActorScript) {
        super.doScriptFinish(script)
        activities.clear()
        if (this.script == null && !isDisposed) start()
    }

    fun getGrandpaContext(): GrandpaContext = grandpaContext

    fun getRootMotion(): RootMotion = rootMotion

    fun getWalkAnimations(): GrandpaWalkAnimations = walkAnimations

    /**
     * Dispatched with the step offset at each step of a walk: 0 for the first step, then 1 and 2
     * by turns.
     */
    fun getStepEvent(): ValueSignal<Int> = stepEvent

    fun getPosition(): Position = position

    /**
     * What the running scene keeps busy along with the grandpa.
     */
    fun getActivities(): MutableSet<Any> = activities

    /**
     * The grandma, who joins some of his scenes.
     */
    fun getPartner(): ArenaActor = arena.grandma

    fun setPlace(place: Location.Place?) {
        place?.owner = name
        position.place = place
    }

    fun setScript(script: RouteScript?) {
        routeScript = script
    }

    /**
     * Ends the route script, which frees its place.
     */
    fun clearScript() {
        routeScript?.cancel()
        position.place?.let { if (it.owner == name) it.owner = null }
        position.place = null
    }

    fun endAbduction() {
        state.set(false)
    }

    fun hasTask(): Boolean = grandpaContext.getCatalog().findTask() != null

    /**
     * The script of the catalog job that can start now.
     */
    fun createTaskScript(): ActorScript {
        val catalog = grandpaContext.getCatalog()
        return catalog.createScript(checkNotNull(catalog.findTask()))
    }

    /**
     * Done when no catalog job is left for him.
     */
    fun isDone(): Boolean = !hasTask()

    fun hasUmbrella(): Boolean = umbrella

    fun setUmbrella(value: Boolean) {
        umbrella = value
        getSpineObject().setAttachment(UMBRELLA_SLOT, if (value) "umbrella" else null)
    }

    /**
     * Turns him to stand at [angle].
     */
    fun setStand(angle: Int) {
        currentAngle = angle
    }

    fun setGaitSet(value: GaitSet?) {
        gaitSet = value
    }

    fun getGaitSet(): GaitSet? = gaitSet

    fun setHomeTransition(value: MushroomWalk?) {
        homeTransition = value
    }

    fun getHomeTransition(): MushroomWalk? = homeTransition

    fun setGaitName(value: String) {
        gaitName = value
    }

    /**
     * World x of the viewport's side edge at the grandpa's depth: side 1 is the left edge.
     */
    fun viewportSideCoord(side: Int): Float = sideLine(side, getWorldZ())

    fun viewportSideX(side: Int): Float = viewportSideCoord(side)

    override fun currentAngleName(): String = "$gaitName/$currentAngle"

    override fun deltaForAngle(angle: Int, length: Float): Point2D {
        val rad = Math.toRadians(angle.toDouble())
        return Point2D((cos(rad) * length).toFloat(), (sin(rad) * length).toFloat())
    }

    override fun getPose(): MushroomActor.Pose = MushroomActor.Pose(gaitSet?.getDirections() ?: MushroomActor.Directions(false))

    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        val dt = if (lastFrameTime == 0L) 0f else (time - lastFrameTime) / 1000f
        lastFrameTime = time
        rootMotion.apply(this, dt)
        countSteps()
    }

    private fun countSteps() {
        val x = getWorldX()
        val z = getWorldZ()
        if (!lastX.isNaN()) {
            val dx = x - lastX
            val dz = z - lastZ
            val moved = sqrt(dx * dx + dz * dz)
            if (moved == 0f) {
                stepCount = 0
                stepDistance = 0f
            } else {
                stepDistance += moved
                if (stepCount == 0 || stepDistance >= STEP_LENGTH) {
                    stepDistance = 0f
                    stepEvent.dispatch(if (stepCount == 0) 0 else 1 + (stepCount - 1) % 2)
                    stepCount++
                }
            }
        }
        lastX = x
        lastZ = z
    }

    class Flag {
        private var value = false

        fun value(): Boolean = value

        fun set(v: Boolean) {
            value = v
        }
    }

    /**
     * Where the grandpa is: busy while a route holds a place for him.
     */
    class Position {
        var place: Location.Place? = null

        fun isBusy(): Boolean = place != null
    }

    /**
     * Velocity (x, y, z world units per second) that moves the grandpa on top of his walk. A
     * motion that does not loop stops after one frame.
     */
    class RootMotion {
        private var velocity = Point3D(0f, 0f, 0f)
        private var loop = true

        fun setLoop(value: Boolean) {
            loop = value
        }

        fun getVelocity(): Point3D = velocity

        fun setVelocity(value: Point3D) {
            velocity = value
        }

        fun getPose(): Point3D = velocity

        fun apply(actor: GrandpaActor, dt: Float) {
            val v = velocity.getValues()
            if (v[0] == 0f && v[1] == 0f && v[2] == 0f) return
            actor.setWorldX(actor.getWorldX() + v[0] * dt)
            actor.setWorldY(actor.getWorldY() + v[1] * dt)
            actor.setWorldZ(actor.getWorldZ() + v[2] * dt)
            if (!loop) {
                v.fill(0f)
            }
        }
    }

    /**
     * Walks into the house: the grandpa plays the first clip of the path (by default the plain
     * walk in) while the house plays the second, then he is inside and hidden.
     */
    class HomeTask(private val walkAnimations: GrandpaWalkAnimations) : ActorState() {
        private var loop = false
        private var path = Pair("walk/home_in", "open_home_in")
        private var entry: SpineTrackEntry? = null

        fun setLoop(value: Boolean) {
            loop = value
        }

        fun setPath(value: Pair<String, String>) {
            path = value
        }

        override fun onStart() {
            val grandpa = host.getActor() as GrandpaActor
            entry = grandpa.playAnimation(0, path.first, loop)
            grandpa.arena.house.spineActor.playAnimation(0, path.second, false)
        }

        override fun onUpdate(dt: Float) {
            val e = entry ?: return finish()
            // A looping clip has no end of its own: one pass takes him in.
            if (!e.isComplete() && e.getTrackTime() < e.getTrackDuration()) return
            walkAnimations.reset()
            host.getActor().exited()
            finish()
        }

        override fun getName(): String = "home(${path.first})"
    }

    companion object {
        const val STEP_LENGTH = 20f
        const val UMBRELLA_SLOT = "umbrella"
    }
}

/**
 * The grandpa's walk clips: the walk name's clips, or those of a scene's own source.
 */
class GrandpaWalkAnimations {
    private var walkName = "walk"
    private var source: walkanim.WalkAnimationSet? = null

    fun setWalkName(value: String) {
        walkName = value
    }

    fun setSource(value: walkanim.WalkAnimationSet?) {
        source = value
    }

    fun getWalkAnimation(direction: Int): String =
        source?.getWalkAnimation(direction) ?: "$walkName/$direction"

    fun reset() {
        walkName = "walk"
        source = null
    }
}
