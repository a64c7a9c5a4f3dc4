package app.scenario

import app.fishing.winter.AppleTree
import app.fishing.winter.GroundArea
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import landscape.LandscapeView
import platform.Platform
import snowman.SnowmanGroup
import tree.TreeGroup
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeActionController
import yo.lib.mp.model.landscape.LandscapeActions

/**
 * The village: the landscape that hosts the [arena]. Its viewport is the arena space (see
 * ViewController), scaled to the size it is shown at.
 */
class VillageLandscape : LandscapeView() {
    val arena = VillageArena()
    val actionController = LandscapeActionController()
    private val seasonalActionController = SeasonalActionController(this)

    init {
        name = "village"
        arena.init(this)
        // The village's actions by the actor that plays them, as "actor/id" runs them.
        val actions = Platform.getAppContext().resources.openRawResource(R.raw.village_actions).use { Json.parseToJsonElement(it.readBytes().decodeToString()).jsonObject }
        model.manifest.requireActions = LandscapeActions(actions.map { (actor, ids) -> LandscapeActions.Category(actor, ids.jsonArray.map { LandscapeActions.Action(it.jsonPrimitive.content) }) })
        seasonalActionController.start()
    }

    fun setSize(width: Float, height: Float) {
        val stageHelper = arena.getStageHelper()
        scaleX = width / stageHelper.getWidth()
        scaleY = height / stageHelper.getHeight()
    }

    /**
     * Runs the scenario [item] ("actor/scenario" or "scenario"); false when none was started.
     */
    fun runScenario(item: String): Boolean = arena.hasItem(item)

    /**
     * The arena is attached and its actors loaded the first time the landscape is shown; later it
     * only appears again.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        if (!arena.isAttached) {
            arena.attach()
            arena.createLoadTask().start()
        }
        arena.setVisible(true)
    }

    override fun doStageRemoved() {
        arena.setVisible(false)
        super.doStageRemoved()
    }

    override fun doDispose() {
        arena.dispose()
        super.doDispose()
    }

    // For the winter scenes: the tree with the pull-up branch and the snowman.
    private val treeGroup = lazy { TreeGroup(arena) }
    private val snowmanGroup = lazy { SnowmanGroup(arena) }

    fun getTreeGroup(): TreeGroup = treeGroup.value

    fun getSnowmanGroup(): SnowmanGroup = snowmanGroup.value

    init {
        // UnwrapGiftScene removes the unwrapped gift through the scene context.
        context.getSceneContext().setGifts(arena.gifts)
    }

    // For the grandpa scenes: the apple tree and the walkable ground's edges.
    private val appleTree = lazy { AppleTree(arena) }
    private val area = lazy { GroundArea(arena) }

    fun getAppleTree(): AppleTree = appleTree.value

    fun getArea(): GroundArea = area.value
}
