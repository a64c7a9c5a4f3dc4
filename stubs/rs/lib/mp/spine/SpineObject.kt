// Stand-in for the Spine runtime: skeletons and atlases are missing art. A SpineObject is a
// placeholder shape (a box the placeholder renderer draws) whose skeleton "loads" on the next turn
// of the thread's queue; its animation state plays every name for a fixed time and fires the
// entries' complete and end callbacks as the frame loop advances it.
package rs.lib.mp.spine

import context.SpineContext
import geom.Point2D
import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject

open class SpineObject(val spineContext: SpineContext? = null) : DisplayObject() {

    @get:JvmName("stateValue")
    val state = SpineAnimationState()

    val skeleton = Skeleton()

    private var loaded = false
    private var loading = false
    private var skeletonHandle = -1
    private var lastFrameTime = 0L
    private val readyCallbacks = ArrayList<(SpineObject) -> Unit>()
    private val attachments = HashMap<String, String>()
    private val slotAlphas = HashMap<String, Float>()
    private val slotColorTransforms = HashMap<String, FloatArray>()
    private val hiddenSlots = HashSet<String>()

    var skeletonFiles: Array<String> = emptyArray()

    private var useCulling = false

    var timeScale = 1f

    init {
        hitRect = Rectangle(-PLACEHOLDER_WIDTH / 2f, -PLACEHOLDER_HEIGHT, PLACEHOLDER_WIDTH, PLACEHOLDER_HEIGHT)
        isFrameUpdateEnabled = true
    }

    fun getState(): SpineAnimationState = state

    fun isLoaded(): Boolean = loaded

    fun isLoading(): Boolean = loading

    /**
     * -1 until the skeleton is loaded, and again after dispose.
     */
    fun getSkeletonHandle(): Int = skeletonHandle

    /**
     * While false the skeleton holds its pose: the frame loop does not advance the state.
     */
    var isPlaying = true

    /**
     * Loads the skeleton files; the placeholder skeleton is ready on the next turn of the thread.
     */
    fun load(files: Array<String> = skeletonFiles) {
        if (loaded || loading || isDisposed) return
        skeletonFiles = files
        loading = true
        threadController.post {
            if (isDisposed) return@post
            loading = false
            loaded = true
            skeletonHandle = nextHandle++
            readyCallbacks.toList().forEach { it(this) }
            readyCallbacks.clear()
        }
    }

    /**
     * Runs [callback] once the skeleton is loaded, at once when it already is.
     */
    fun onReady(callback: (SpineObject) -> Unit) {
        if (loaded) {
            callback(this)
            return
        }
        readyCallbacks.add(callback)
    }

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry = state.setAnimation(track, name, loop)

    fun setUseCulling(value: Boolean) {
        useCulling = value
    }

    fun setAttachment(slot: String, name: String?) {
        if (name.isNullOrEmpty()) attachments.remove(slot) else attachments[slot] = name
    }

    fun setSlotAlpha(slot: String, alpha: Float) {
        slotAlphas[slot] = alpha
    }

    fun setSlotColorTransform(slot: String, ct: FloatArray?, combine: Boolean) {
        if (ct == null) slotColorTransforms.remove(slot) else slotColorTransforms[slot] = ct.copyOf()
    }

    fun hideSlot(slot: String) {
        hiddenSlots.add(slot)
    }

    fun showSlot(slot: String) {
        hiddenSlots.remove(slot)
    }

    /**
     * The placeholder skeleton has no bones: every named point sits at its root.
     */
    fun getBonePosition(name: String): Point2D = Point2D(0f, 0f)

    // For the winter scenes: the bucket's and the mower's skeleton settings and attachments.
    private val attachedSpines = HashMap<String, Int>()
    private var skinFolder: String? = null
    private var animationSkin: String? = null
    private var animationSet: String? = null

    fun setSkin(value: String) {
        skinFolder = value
    }

    fun setAnimationSkin(value: String) {
        animationSkin = value
    }

    /**
     * Loads [files] from the skin folder; the animation set, when given, then loops on track 0.
     */
    fun loadSkeletons(files: Array<String>) {
        val folder = skinFolder
        load(if (folder == null) files else Array(files.size) { "$folder/${files[it]}" })
        onReady { set -> animationSet?.let { set.setAnimation(0, it, true) } }
    }

    fun setAnimation(name: String) {
        animationSet = name
    }

    /**
     * True while track 0 plays a clip that has not completed; a looping clip is never busy.
     */
    fun isBusy(): Boolean {
        val entry = state.getCurrent(0) ?: return false
        return !entry.loop && !entry.isComplete()
    }

    /**
     * Puts skeleton [name] on [slot]; the placeholder skeleton only records which one is on.
     */
    fun attachSpine(
        track: Int,
        slot: Int,
        name: String,
        skin: String?,
        rotation: Float,
        scale: Float,
        offset: Point2D,
        pivot: Point2D = Point2D(0f),
        angle: Float = 0f,
        size: Float = 1f
    ) {
        attachedSpines[name] = slot
    }

    fun attach(track: Int, slot: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Point2D) =
        attachSpine(track, slot, name, skin, rotation, scale, offset)

    fun detachSpine(name: String) {
        attachedSpines.remove(name)
    }

    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        // Like ArenaActor's script tick, the first frame after a pause of the loop advances at most
        // MAX_STEP_MS.
        val dt = if (lastFrameTime == 0L) 0L else minOf(time - lastFrameTime, MAX_STEP_MS)
        lastFrameTime = time
        if (!loaded || !isPlaying || dt <= 0L) return
        state.update(dt / 1000f * timeScale)
    }

    override fun doDispose() {
        state.clearTracks()
        skeletonHandle = -1
        loaded = false
        readyCallbacks.clear()
        super.doDispose()
    }

    /**
     * The placeholder skeleton has no bones; its setup pose is the empty pose.
     */
    inner class Skeleton {
        fun setToSetupPose() {
            attachments.clear()
            slotAlphas.clear()
            slotColorTransforms.clear()
            hiddenSlots.clear()
        }

        fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry = state.setAnimation(track, name, loop)
    }

    companion object {
        const val PLACEHOLDER_WIDTH = 40f
        const val PLACEHOLDER_HEIGHT = 80f

        private var nextHandle = 1

        private const val MAX_STEP_MS = 250L
    }
}
