/*
 * The village arena scene. It builds its scenery layers once in doInit, then on attach creates a
 * fixed cast of actors, starts them and subscribes to landscape context and weather changes. On
 * detach it tears the actors and subscriptions down again. When the scene appears after a long
 * enough absence, the actors are stopped, reset and relaunched instead of recreated. Two Platform
 * flags are observed from doInit until doDispose, and their handlers post work to the stage
 * thread. While the coordinates-tooltip flag is on, each touch is unprojected into island
 * coordinates and shown in a tooltip. Named items passed to hasItem are routed to ScenarioScene.
 */
package app.scenario

import app.arena.script.AmbientSounds
import app.arena.script.ArenaActor
import app.arena.script.ArenaScene
import app.bug.BugArea
import app.bunny.BunnyArea
import app.dragonfly.DragonflyArea
import app.fishing.winter.GrandpaActor
import app.mouse.MouseArea
import app.playground.Playground
import app.santa.GiftArea
import app.stork.StorkArea
import app.village.VillageLevels
import app.village.dog.DogActor
import asset.Asset
import bench.BenchController
import bird.BirdLayer
import bush.BushLayer
import butterfly.ButterflyLayer
import butterfly.Disposer
import chicken.ChickenFlock
import clip.MovieClipPart
import cow.CowActor
import dragon.DragonActor
import fence.FenceLayer
import flower.FlowerLayer
import geom.Point2D
import geom.Rectangle
import grandma.GrandmaActor
import horse.HorseActor
import house.House
import landscape.LandscapeView
import navigation.PathNavigation
import particle.ParticleLayer
import pig.PigActor
import platform.Platform
import platform.ThreadAssert
import resource.ResourceLoader
import rs.core.MpLogger
import rs.core.event.DeltaEvent
import rs.core.log
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.gl.actor.ActorContainer
import rs.lib.mp.gl.actor.ActorHelper
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Rope
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.ui.Tooltip
import seasonal.FireflyLayer
import seasonal.MorozActor
import seasonal.SantaActor
import shadow.ShadowLayer
import sky.SkyLayer
import smoke.SmokeLayer
import spine.actor.SpineActor
import sprite.SpritePart
import stage.StageHelper
import time.TimeUtils
import tractor.TractorActor
import tree.TreeLayer
import ufo.Ufo
import ufo.UfoActor
import village.cat.CatActor
import witch.WitchActor
import witch.YagaActor
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.landscape.LandscapeInfoDelta

class VillageArena : ArenaScene() {
    /**
     * Must stay declared above resourceLoader. That initializer calls getStageHelper(), which
     * reads this field, and Kotlin initializes properties in declaration order, so moving this
     * line below would leave that call reading an uninitialized field.
     */
    private val viewController = ViewController(this)
    private val resourceLoader = ResourceLoader(getStageHelper())
    val eventRouter = EventRouter(this)
    val actorsList = DisplayObjectContainer()
    val particleLayer = ParticleLayer()
    private val cloudLayer = CloudLayer()
    val gardenLayer = GardenLayer()
    val birdLayer = BirdLayer()
    /**
     * Every actor built by createActors except the chicken flock, which is handled separately.
     * prepareActors resets this list in place, and disposeActors disposes and empties it.
     */
    private val actors = mutableListOf<ArenaActor>()
    val tapHandler = TapHandler(this)
    val skyLayer = SkyLayer()
    val butterflyLayer = ButterflyLayer()
    val treeLayer = TreeLayer()
    val fenceLayer = FenceLayer()
    val flowerLayer = FlowerLayer()
    private val bushLayer = BushLayer()
    val smokeLayer = SmokeLayer()
    val shadowLayer = ShadowLayer()
    val fireflyLayer = FireflyLayer()
    private val tooltip = Tooltip("info")
    val actionHandler = ScenarioScene(this)
    // The UFO's abduction state, shared by the dog's and grandpa's life loops
    val abductionState = Ufo()
    val cursorHandler = CursorHandler(this)
    /**
     * All lateinit actor fields are assigned by createActors. Reading one before that, for example
     * through createLoadTask or launchActors, throws UninitializedPropertyAccessException.
     */
    lateinit var chickenFlock: ChickenFlock
    lateinit var benchController: BenchController
    lateinit var grandpa: GrandpaActor
    lateinit var grandma: GrandmaActor
    lateinit var dog: DogActor
    lateinit var cat: CatActor
    lateinit var horse: HorseActor
    lateinit var cow: CowActor
    lateinit var pig: PigActor
    lateinit var house: House
    lateinit var tractor: TractorActor
    lateinit var ufo: UfoActor
    lateinit var babaYaga: YagaActor
    lateinit var witch: WitchActor
    lateinit var dragon: DragonActor
    lateinit var santa: SantaActor
    lateinit var moroz: MorozActor
    lateinit var secondCat: CatActor

    fun getVillageLandscape(): VillageLandscape {
        return getLandscape() as VillageLandscape
    }

    /**
     * Returns without starting anything when actors are ignored or the platform is embedded or in
     * preview. Otherwise it starts the chickens and then each actor, with the cat and pig using
     * their own start entry points. The dragon and the second cat are not started here.
     */
    private fun launchActors() {
        log("VillageArena.launchActors()")
        if (Platform.ignoreActors.value as Boolean || Platform.isEmbedded || Platform.isPreview) return
        this.chickenFlock.start()
        this.grandpa.start()
        this.grandma.start()
        this.dog.start()
        this.cat.startScript()
        this.cow.start()
        this.horse.start()
        this.pig.runScriptOnLoad()
        this.tractor.start()
        this.ufo.start()
        this.babaYaga.start()
        this.witch.start()
        this.moroz.start()
        this.santa.start()
    }

    private fun logDebugState() {
    }

    /**
     * The order matters. Subscriptions come first, then the bench controller, then createActors
     * fills the lateinit fields, and only then launchActors starts them. updateInteractive comes
     * last and attaches the tooltip listener if the flag is on.
     */
    override fun doAfterAttach() {
        log("[${getHostScene().name}] === VillageArena.doAfterAttach()")
        ActorHelper.attach(getContent())
        this.resourceLoader.attach(getVillageLandscape())
        this.viewController.update()
        getLandscape().context.onChange.add(::onLandscapeContextChange)
        getLandscape().getView().getModel().getWeather().onChange.add(::onWeatherChange)
        this.benchController = BenchController(getIslandModel())
        createActors()
        launchActors()
        updateInteractive()
        if (MpLogger.rd) {
            logDebugState()
        }
        log("[${getHostScene().name}] === ~VillageArena.doAfterAttach()")
    }

    /**
     * Collects the load tasks of the sky and of several actors into one composite. Because it
     * reads the lateinit actor fields, it is only valid after createActors.
     */
    fun createLoadTask(): Task {
        val t = CompositeTask()
        t.addOrNot(skyLayer.loadTask())
        t.addOrNot(grandpa.loadTask())
        t.addOrNot(grandma.loadTask())
        t.addOrNot(chickenFlock.loadTask())
        t.addOrNot(cat.loadTask())
        t.addOrNot(dog.loadTask())
        t.addOrNot(cow.loadTask())
        t.addOrNot(horse.loadTask())
        t.addOrNot(ufo.loadTask())
        t.addOrNot(babaYaga.loadTask())
        t.addOrNot(witch.loadTask())
        t.addOrNot(tractor.loadTask())
        val butterflyDisposer = Disposer(butterflyLayer, Disposer.Kind.BUTTERFLY)
        // The callback given to load disposes this same disposer.
        t.addOrNot(butterflyDisposer.load { butterflyDisposer.dispose() })
        return t
    }

    /**
     * With no recorded hide time, such as on first appearance, nothing happens. Otherwise the
     * actors keep running unless the time away exceeds the threshold. For example, with the 300000
     * ms threshold, a 120 s absence gives 120000 ≤ 300000 and returns early. A 10 min absence
     * gives 600000, so running actors are stopped, reset and relaunched.
     */
    override fun doAppear() {
        log("VillageArena.doAppear()")
        if (!TimeUtils.isUnset(getLandscape().getHideTime())) {
            if (ThreadAssert.getTimeMillis() - getLandscape().getHideTime() <= reappearThresholdMs) return
            if (this.actorsList.isRunning()) {
                this.actorsList.stop()
            }
            prepareActors()
            launchActors()
        }
    }

    fun onContainerMotion(e: RsMotionEvent) {
        // && binds tighter than ||, so this reads as up, or move while pressed. A move without a
        // press is ignored, but is still consumed below.
        if (e.isUp() || e.isMove() && e.isPressed()) {
            val global = Point2D()
            // The touch point is converted twice. Here it goes into the tooltip parent's local
            // space for placement, stored in global despite its name. Below it goes into content
            // space for unprojection.
            val tooltipParent = getLandscape().requireParent()
            tooltipParent.globalToLocal(Point2D(e.getGlobalX(), e.getGlobalY()), global)
            with(Point2D()) {
                getContent().globalToLocal(Point2D(e.getGlobalX(), e.getGlobalY()), this)
                val result = getIslandModel().getProjection().unproject(this)
                tooltip.setText("${ThreadAssert.format(result.getCoords()[0], "%.0f")}, ${
                    ThreadAssert.format(
                        result.getCoords()[1],
                        "%.0f"
                    )
                }")
            }
            if (tooltip.parent == null) {
                tooltipParent.addChild(tooltip)
            }
            tooltip.validate()
            // Centres the tooltip horizontally just above the point. For a point at (400, 300)
            // with a tooltip 80 wide and 20 high, this gives x = 360 and y = 280.
            tooltip.x = global.getCoords()[0] - tooltip.getWidth() / 2.0f
            tooltip.y = global.getCoords()[1] - tooltip.getHeight()
            tooltip.show()
        }
        e.consumed = true
    }

    /**
     * Runs on the stage thread. When the flag turns on, the actors are disposed and rebuilt but
     * not launched, so fresh idle actors stay in place. When it turns off, launchActors runs, and
     * it rereads the flag and the platform mode itself.
     */
    fun onIgnoreActorsChange(value: Boolean) {
        getStage().threadController.post(cb@{
            if (value) {
                disposeActors()
                createActors()
                return@cb
            }
            launchActors()
        })
    }

    /**
     * The new value is not used, because updateInteractive rereads the flag when the posted work
     * runs.
     */
    fun onShowCoordinatesTooltipChange(e: Boolean) {
        val threadController = getStage().threadController
        threadController.post { updateInteractive() }
    }

    override fun createContainer(): Container {
        val result = ActorContainer()
        result.name = "arena"
        return result
    }

    /**
     * Undoes what doAfterAttach and updateInteractive set up. Removal goes by bound function
     * references, which compare equal for the same receiver and function, so each remove matches
     * the earlier add.
     */
    override fun doDetach() {
        log("[${getHostScene().name}] === VillageArena.doDetach()")
        tooltip.removeFromParent()
        if (getContent().onMotion.has(::onContainerMotion)) getContent().onMotion.remove(::onContainerMotion)
        tapHandler.dispose()
        getContent().disposeChildren()
        disposeActors()
        getLandscape().context.onChange.remove(::onLandscapeContextChange)
        getLandscape().getView().getModel().getWeather().onChange.remove(::onWeatherChange)
        getAmbientSounds().stopAll()
        getAmbientSounds().clear()
        log("[${getHostScene().name}] === ~VillageArena.doDetach()")
    }

    fun loadAsset(path: String): Asset {
        return getAssetManager().load(path)
    }

    /**
     * Prefixes the path, so "tree.png" is loaded as "village/tree.png".
     */
    fun loadVillageAsset(path: String): Asset {
        return getAssetManager().load("village/$path")
    }

    override fun doDisappear() {
        log("VillageArena.doDisappear()")
    }

    /**
     * A second dispose throws IllegalStateException. The flag listeners added in doInit are
     * removed here, not in doDetach. The base class is disposed before the managers.
     */
    override fun doDispose() {
        log("[${getHostScene().name}] === VillageArena.doDispose()")
        if (isDisposed) throw IllegalStateException("VillageArena is already disposed")
        getAssetManager().release()
        Platform.ignoreActors.remove(::onIgnoreActorsChange)
        Platform.showCoordinatesTooltip.remove(::onShowCoordinatesTooltipChange)
        super.doDispose()
        getManagers().dispose()
        log("[${getHostScene().name}] === ~VillageArena.doDispose()")
    }

    override fun onLandscapeInfoDelta(delta: LandscapeInfoDelta) {
        this.viewController.update()
    }

    /**
     * Builds the static scenery once per scene. The house and the ground-cover sprite both use
     * distance 1220, and the house also gets explicit left and right bounds. A debug frame is
     * added only when the environment enables it.
     */
    override fun doInit() {
        name = "arena"
        getAssetManager().setPaused(isPaused())
        setSpineManager(RsSpineManager(getHostScene()))
        Platform.ignoreActors.add(::onIgnoreActorsChange)
        Platform.showCoordinatesTooltip.add(::onShowCoordinatesTooltipChange)
        setEnabled(true)
        add(this.particleLayer)
        val house = House(1220.0f)
        house.setLeft(362.75f)
        house.setRight(595.85f)
        add(house)
        this.house = house
        add(this.actorsList)
        add(SpritePart("house_ground_cover", 1220.0f))
        val garland = MovieClipPart("garland_mc")
        garland.setDistance(1220.0f)
        garland.setAutoPlay(true)
        add(garland)
        add(this.cloudLayer)
        add(this.gardenLayer)
        add(this.birdLayer)
        add(this.skyLayer)
        add(this.butterflyLayer)
        add(this.treeLayer)
        add(this.fenceLayer)
        add(this.flowerLayer)
        add(this.bushLayer)
        add(this.smokeLayer)
        add(this.shadowLayer)
        add(this.fireflyLayer)
        if (getEnvironment().showDebugFrame.isEnabled()) {
            val debugFrame = DebugFrame()
            add(debugFrame)
        }
    }

    /**
     * Asset playback is paused while the scene is hidden and resumed when it shows again.
     */
    override fun onVisibilityChange(isVisible: Boolean) {
        getAssetManager().setPaused(!isVisible)
    }

    /**
     * Returns false when detached or when the item is null. Otherwise the result is whatever
     * ScenarioScene.runScenario reports.
     */
    override fun hasItem(item: String?): Boolean {
        if (!isAttached) return false
        if (item == null) return false
        var itemName: String = item
        var pack: String? = null
        // "pack/name" form selects the pack explicitly
        if (item.contains("/")) {
            val list = item.split("/")
            // Exactly one slash is accepted. "barn/cow" gives pack "barn" and name "cow", while
            // "a/b/c" splits into three parts and throws IllegalStateException. With no slash the
            // pack stays null.
            check(list.size == 2)
            pack = list[0]
            itemName = list[1]
        }
        return this.actionHandler.runScenario(pack, itemName)
    }

    override fun getResourceLoader(): ResourceLoader = this.resourceLoader
    override fun getStageHelper(): StageHelper = this.viewController.getStageHelper()

    /**
     * When enabling, a green 2-px Rope is added to the content and stored in the actor's
     * pivotSpot; for an actor named "dog" the rope is named "dog_trace". Disabling removes that
     * rope again.
     */
    fun setActorTrace(actor: SpineActor, enabled: Boolean) {
        // Returns early when the trace already matches enabled, so the removal branch below always
        // sees a non-null pivotSpot.
        if ((actor.pivotSpot != null) == enabled) return
        if (enabled) {
            val rope = Rope(getLandscape().getRenderer(), getContent())
            // packed RGB of (0.0, 1.0, 0.2)
            rope.color = 0x00FF33
            rope.alpha = 1.0f
            rope.setLineWidth(2.0f)
            rope.name = "${actor.name}_trace"
            getContent().addChild(rope)
            actor.pivotSpot = rope
            return
        }
        getContent().removeChild(checkNotNull(actor.pivotSpot))
        actor.pivotSpot = null
    }

    /**
     * Only a full or size-changing context delta re-lays out the chicken flock. Other deltas are
     * ignored.
     */
    private fun onLandscapeContextChange(e: DeltaEvent) {
        val delta = e.delta as LandscapeContextDelta
        if (delta.all || delta.size) {
            this.chickenFlock.updateLayout()
            return
        }
    }

    /**
     * Compares the flag with whether the motion listener is already registered, so repeated calls
     * with an unchanged flag do nothing. Turning it off makes the content non-interactive. Turning
     * it on prepares the tooltip with a 5000 ms auto-hide and initializes it only once. It also
     * sets a hit rectangle covering the viewport from the origin.
     */
    private fun updateInteractive() {
        val interactive = Platform.showCoordinatesTooltip.value as Boolean
        if (interactive == getContent().onMotion.has(::onContainerMotion)) {
            return
        }
        if (!interactive) {
            getContent().isInteractive = false
            getContent().onMotion.remove(::onContainerMotion)
            return
        }
        tooltip.isInteractive = false
        tooltip.setAutoHideDelay(5000L)
        if (!tooltip.isInitialized()) {
            tooltip.initialize()
        }
        val landscape = getLandscape()
        getContent().hitRect = Rectangle(0.0f, 0.0f, landscape.getViewportWidth(), landscape.getViewportHeight())
        getContent().isInteractive = true
        getContent().onMotion.add(::onContainerMotion)
    }

    /**
     * While it rains, the "rain" ambient sound is started once and skipped if it is already
     * playing. Any other weather stops it.
     */
    private fun onWeatherChange() {
        if (getIslandModel().getModel().getWeather().current.precipitation.isRain()) {
            if (getAmbientSounds().isPlaying("rain")) return
            getAmbientSounds().play(AmbientSounds.Item("rain", null), 8000)
            return
        }
        getAmbientSounds().stop("rain")
    }

    /**
     * Resets the existing flock and actors in place instead of recreating them, so the lateinit
     * fields stay valid.
     */
    private fun prepareActors() {
        this.chickenFlock.reset()
        for (actor in this.actors) {
            actor.reset()
        }
    }

    /**
     * Skips actors that are already disposed, then empties the list so the next createActors
     * starts from scratch. The lateinit fields keep pointing at the disposed actors until
     * createActors reassigns them.
     */
    private fun disposeActors() {
        log("VillageArena.disposeActors()")
        this.chickenFlock.release()
        for (actor in this.actors) {
            if (!actor.isDisposed) {
                actor.dispose()
            }
        }
        this.actors.clear()
    }

    /**
     * Each actor is added as a content child, appended to actors and stored in its field. A fresh
     * chicken flock is built on every call, so calling this twice without disposeActors would
     * leave the old actors in the content.
     */
    private fun createActors() {
        this.chickenFlock = ChickenFlock(this)
        val grandpaActor = GrandpaActor(this)
        getContent().addChild(grandpaActor)
        this.actors.add(grandpaActor)
        this.grandpa = grandpaActor
        val grandmaActor = GrandmaActor(this)
        getContent().addChild(grandmaActor)
        this.actors.add(grandmaActor)
        this.grandma = grandmaActor
        val dogActor = DogActor(this)
        getContent().addChild(dogActor)
        this.actors.add(dogActor)
        this.dog = dogActor
        val catActor = CatActor(this)
        getContent().addChild(catActor)
        this.actors.add(catActor)
        this.cat = catActor
        val horseActor = HorseActor(this)
        getContent().addChild(horseActor)
        this.actors.add(horseActor)
        this.horse = horseActor
        val cowActor = CowActor(this)
        getContent().addChild(cowActor)
        this.actors.add(cowActor)
        this.cow = cowActor
        val pigActor = PigActor(this)
        getContent().addChild(pigActor)
        this.actors.add(pigActor)
        this.pig = pigActor
        val tractorActor = TractorActor(this)
        getContent().addChild(tractorActor)
        this.actors.add(tractorActor)
        this.tractor = tractorActor
        val ufoActor = UfoActor(this)
        getContent().addChild(ufoActor)
        this.actors.add(ufoActor)
        this.ufo = ufoActor
        val yagaActor = YagaActor(this)
        getContent().addChild(yagaActor)
        this.actors.add(yagaActor)
        this.babaYaga = yagaActor
        val witchActor = WitchActor(this)
        getContent().addChild(witchActor)
        this.actors.add(witchActor)
        this.witch = witchActor
        val dragonActor = DragonActor(this)
        getContent().addChild(dragonActor)
        this.actors.add(dragonActor)
        this.dragon = dragonActor
        val santaActor = SantaActor(this)
        getContent().addChild(santaActor)
        this.actors.add(santaActor)
        this.santa = santaActor
        val morozActor = MorozActor(this)
        getContent().addChild(morozActor)
        this.actors.add(morozActor)
        this.moroz = morozActor
        // A second cat named "cat2" is created disabled, and launchActors does not start it.
        val secondCat = CatActor(this)
        secondCat.name = "cat2"
        secondCat.setEnabled(false)
        getContent().addChild(secondCat)
        this.actors.add(secondCat)
        this.secondCat = secondCat
    }

    // Read by ScenarioScene
    val birds: BirdLayer get() = birdLayer
    val butterflies: ButterflyLayer get() = butterflyLayer
    /**
     * These areas are built during property initialization and receive this arena while it is
     * still being constructed.
     */
    val bugs = BugArea(this)
    val bunnies = BunnyArea(this)
    val dragonflies = DragonflyArea(this)
    val gifts = GiftArea(this)
    val mice = MouseArea(this)
    val storks = StorkArea(this)
    val levels = VillageLevels()
    val container: Container get() = getContent()
    val landscapeView: LandscapeView get() = getLandscape()
    val path: PathNavigation get() = getArenaContext().getNavigation()

    /**
     * Made when first asked for, since its swing is an actor, which needs the landscape.
     */
    val swingPlace: Playground by lazy { Playground(this).also { getContent().addChild(it.swing) } }

    /**
     * Runs after every property initializer above it, so both layers exist when they get their
     * back-reference to this arena.
     */
    init {
        birdLayer.arena = this
        butterflyLayer.arena = this
    }

    companion object {
        // time away after which the actors are restarted on appear
        private val reappearThresholdMs = if (MpLogger.rd) 5000L else 300000L

        var isIgnoreActors: Boolean = false
    }
}
