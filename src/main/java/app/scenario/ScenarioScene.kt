/*
 * Maps scenario ids to staged scenes on the village actors and starts them. runScenario dispatches
 * each id, mostly through nested whenReady callbacks that wait for every actor involved. A start
 * helper then cancels the actors' current activities, places them by level, x and direction, and
 * runs a script or activity. Pair scenes build one shared task, set it as grandpa's interaction
 * and give each partner a TaskStepScript built from that task. The nested dog scripts run the dog
 * to a host target, then poll grandpa's step state to know when to finish.
 */
package app.scenario

import app.arena.script.ArenaActor
import app.arena.script.ScriptArenaActor
import app.animal.RunScript
import app.bird.Bird
import bird.BirdLayer as BirdArea
import app.bird.BirdScript
import app.bug.Bug
import app.bug.BugArea
import app.bug.BugScript
import app.bunny.Bunny
import app.bunny.BunnyArea
import app.bunny.BunnyScript
import app.butterfly.Butterfly
import butterfly.ButterflyLayer as ButterflyArea
import app.butterfly.ButterflyScript
import village.cat.CatActor as Cat
import app.cat.CatBootsScenario
import app.cat.CatButterflyScript
import app.cat.CatRoofScenario
import app.cat.CatScript
import village.cat.SwingScript as CatSwingsScenario
import app.cat.CatTestScript
import village.cat.SnowScript as CatUnderSnowScript
import cow.CowActor as Cow
import app.cow.CowTestScript
import app.cow.IdleScript
import app.cow.WalkScript
import app.dog.DigScript
import app.village.dog.DogActor as Dog
import app.dog.DogTestScript
import app.dog.DogUfoScript
import app.dog.DogUnderSnowScript
import dragon.DragonActor as Dragon
import app.dragon.DragonScript
import app.dragonfly.Dragonfly
import app.dragonfly.DragonflyArea
import app.dragonfly.DragonflyScript
import app.fishing.winter.UnwrapGiftScene as GiftUnwrapping
import grandma.GrandmaActor as Grandma
import app.grandma.GrandmaFigureSkateScript
import app.grandma.GrandmaSequenceScript
import app.grandma.GrandmaSkiScript
import app.grandma.GrandmaSwimScript
import app.grandma.GrandmaTeaScript
import app.grandma.GrandmaTestScript
import app.grandma.GrandmaYogaScript
import app.grandma.ModelScript
import app.grandpa.ArtistScript
import app.grandpa.AxeScript
import app.grandpa.BenchScript
import app.fishing.winter.GrandpaWellScript as BucketScript
import app.grandpa.DuckScript
import app.grandpa.ExerciseScript
import app.grandpa.FigureSkateScript
import app.grandpa.FishingScript
import app.fishing.winter.GrandpaActor as Grandpa
import app.fishing.winter.WalkAroundScene as GrandpaTestScript
import app.grandpa.GrandpaUfoScript
import app.fishing.winter.WinterFishingScene as IceFishingScript
import app.fishing.winter.GrandpaKiteScene as KiteScript
import app.fishing.winter.GrandpaMushrooms as MushroomScript
import app.grandpa.PigChaseScript
import app.fishing.winter.PullUpsScene as PullUpsScript
import app.fishing.winter.MowScene as ScytheScript
import app.grandpa.SkiScript
import app.grandpa.SledRideScript
import app.grandpa.SledScript
import app.fishing.winter.SnowmanScene as SnowmanScript
import app.grandpa.SpadeScript
import app.grandpa.SunbatheScript
import app.grandpa.SwimScript
import app.grandpa.TambourineScript
import app.fishing.winter.CoffeeScene as TeaScript
import app.fishing.winter.GrandpaAppleTreeScene as TreeScript
import app.grandpa.TurnsScript
import app.horse.CartScript
import horse.HorseActor as Horse
import app.horse.HorseTestScript
import app.horse.HorseWalkScript
import app.interaction.CatPlayTask
import app.interaction.DogTreatTask
import app.interaction.PairSkateTask
import app.interaction.PairTask
import app.interaction.PattyCakeTask
import app.interaction.PhotoTask
import app.scenario.SausageTask
import app.interaction.SnowAngelsTask
import app.interaction.SnowballTask
import app.scenario.StickTask
import app.interaction.SwingTask
import app.kennel.KennelScript
import landscape.LandscapeView
import app.math.Angles
import app.motion.CowWalkTrack
import app.motion.TaskStepScript
import app.mouse.Mouse
import app.mouse.MouseArea
import app.mouse.MouseScript
import navigation.PathNavigation
import pig.PigActor as Pig
import app.pig.PigDebugScript
import pig.PigRocketLaunchScene as PigRocketScript
import pig.PigTestScene as PigTestScript
import app.playground.Playground
import app.santa.Gift
import app.santa.GiftArea
import seasonal.MorozActor as Moroz
import app.santa.MorozScript
import seasonal.SantaActor as Santa
import app.santa.SantaScript
import app.village.dog.Script
import app.stork.ChickScript
import app.stork.NestBabyScript
import app.stork.NestScript
import app.stork.StorkArea
import tractor.TractorActor as Tractor
import app.tractor.TractorScript
import ufo.UfoActor
import app.ufo.UfoAlienScript
import app.ufo.UfoFlightScript
import app.util.MathUtil
import app.util.WeightedChooser
import app.village.VillageLevel
import app.village.VillageLevels
import witch.YagaActor as BabaYaga
import app.witch.BabaYagaScript
import witch.WitchActor as Witch
import app.witch.WitchScript
import walk.RunState as ActorCommand
import host.LandscapeHost
import host.StickHost
import host.SugarHost
import kotlin.random.Random
import pose.PoseType
import rs.core.MpLogger
import rs.core.p
import rs.lib.mp.pixi.Container

/**
 * Keeps no state besides the arena. Each call builds new tasks and scripts, so calling a scenario
 * again starts a new scene rather than resuming the old one.
 */
class ScenarioScene(
    private val arena: VillageArena,
) {
    /**
     * Each property re-reads the arena on every access and caches nothing, so scripts that hold
     * this scene see the arena's current actors.
     */
    val birds: BirdArea get() = arena.birds

    val bugs: BugArea get() = arena.bugs

    val bunnies: BunnyArea get() = arena.bunnies

    val butterflies: ButterflyArea get() = arena.butterflies

    val catActor: Cat get() = arena.cat

    val secondCatActor: Cat get() = arena.secondCat

    val container: Container get() = arena.container

    val cowActor: Cow get() = arena.cow

    val dogActor: Dog get() = arena.dog

    val dragonActor: Dragon get() = arena.dragon

    val dragonflies: DragonflyArea get() = arena.dragonflies

    val gifts: GiftArea get() = arena.gifts

    val grandmaActor: Grandma get() = arena.grandma

    val grandpaActor: Grandpa get() = arena.grandpa

    val horseActor: Horse get() = arena.horse

    val landscapeView: LandscapeView get() = arena.landscapeView

    val levels: VillageLevels get() = arena.levels

    val mice: MouseArea get() = arena.mice

    val morozActor: Moroz get() = arena.moroz

    val path: PathNavigation get() = arena.path

    val pigActor: Pig get() = arena.pig

    val santaActor: Santa get() = arena.santa

    val storks: StorkArea get() = arena.storks

    val tractorActor: Tractor get() = arena.tractor

    /**
     * Returns arena.swingPlace, the same object runCatSwings reads directly.
     */
    val playground: Playground get() = arena.swingPlace

    val ufoActor: UfoActor get() = arena.ufo

    val witchActor: Witch get() = arena.witch

    val babaYagaActor: BabaYaga get() = arena.babaYaga

    /**
     * Starts the scenario [scenarioId]; [actorName] picks the variant where a scenario has several.
     * Returns false when the scenario id is null or unknown.
     */
    fun runScenario(actorName: String?, scenarioId: String?): Boolean {
        // A null id matches no branch and lands in else, returning false. Every matched branch
        // falls through to return true, even when nothing runs: "swings" with actorName "dog"
        // matches neither inner case, yet the call still reports true. True also says nothing
        // about whether the awaited actors became ready.
        when (scenarioId) {
            "gorynych" -> dragonActor.whenReady {
                dragonActor.setSkin("zmey")
                dragonActor.runScript(DragonScript())
            }
            "snowman" -> grandpaActor.runActivity(SnowmanScript().apply { setFlags(3u) })
            "sparrow" -> {
                // Outside winter the pick is one of three names. In winter bullfinch joins them,
                // so under the uniform List.random each of the four comes up with chance 1/4.
                val list = mutableListOf("sparrow", "nuthatch", "tit")
                if (landscapeView.context.getSeasonMap().getSeasonId() == "winter") {
                    list.add("bullfinch")
                }
                startBird(list.random())
            }
            "dog_under_snow" -> dogActor.whenReady { startDogUnderSnow() }
            "sunbathe" -> grandpaActor.runActivity(SunbatheScript().apply { setFlags(1u) })
            "horse_run" -> {
                // The horse's activity is cancelled before the wait, because startHorseRun itself
                // cancels nothing.
                horseActor.cancelActivity()
                horseActor.whenReady { startHorseRun() }
            }
            "cow_figure_skate" -> cowActor.whenReady { runCowIdle(it) }
            "artist" -> {
                // Outside winter index 0 is the only choice. In winter 0 and 2 are each drawn half
                // of the time and passed to ArtistScript.
                val list = mutableListOf(0)
                if (landscapeView.context.getSeasonMap().getSeasonId() == "winter") {
                    list.add(2)
                }
                grandpaActor.runActivity(ArtistScript(list.random()).apply { setFlags(1u) })
            }
            "bucket" -> grandpaActor.runActivity(BucketScript())
            "pair_figure_skate" -> startPairSkate(1u)
            "dragon" -> {
                dragonActor.setSkin("dragon")
                dragonActor.whenReady { dragonActor.runScript(DragonScript()) }
            }
            "guitar" -> grandpaActor.runActivity(BenchScript(1).apply { setFlags(1u) })
            "snow_angels" -> startSnowAngels(1u)
            "test_cat" -> catActor.whenReady {
                catActor.cancelActivity()
                catActor.runScript(CatTestScript())
            }
            "test_cow" -> cowActor.whenReady { cowActor.runScript(CowTestScript()) }
            "test_dog" -> dogActor.whenReady {
                dogActor.cancelActivity()
                dogActor.runScript(DogTestScript())
            }
            "test_pig" -> pigActor.whenReady { pigActor.runScript(PigTestScript()) }
            "kennel" -> dogActor.whenReady { startKennel() }
            "ufo_alien" -> ufoActor.whenReady { ufoActor.runScript(UfoAlienScript()) }
            "tractor" -> tractorActor.whenReady {
                tractorActor.runScript(TractorScript().apply { setFlags(1u) })
            }
            "test_grandma" -> grandmaActor.whenReady {
                grandmaActor.cancelActivity()
                grandmaActor.runScript(GrandmaTestScript())
            }
            "test_grandpa" -> grandpaActor.whenReady {
                grandpaActor.cancelActivity()
                grandpaActor.runScript(GrandpaTestScript())
            }
            "pigeon" -> startBird(MathUtil.pickAny(arrayOf("pigeon")))
            "rocket" -> tractorActor.whenReady {
                pigActor.whenReady {
                    pigActor.cancelActivity()
                    pigActor.runScript(PigRocketScript())
                }
            }
            "scythe" -> grandpaActor.runActivity(ScytheScript())
            "swings" -> {
                // Grandma and grandpa share one swing scene, and the cat gets its own scene.
                when (actorName) {
                    "grandma", "grandpa" -> startSwings(1u)
                    "cat" -> startCatSwings(1u)
                }
            }
            "firefly" -> {
                // Free creatures like this firefly are built new, added to the container at once
                // and launched without a readiness wait. Birds and bunnies are added to the
                // container only from their ready callbacks.
                val butterfly = Butterfly(butterflies, Butterfly.Type.FIREFLY)
                container.addChild(butterfly)
                butterfly.launchScript(ButterflyScript())
            }
            "grandma_cat_play" -> startCatPlay(1u)
            "tamburin" -> grandpaActor.runActivity(TambourineScript().apply { setFlags(1u) })
            "pig_ski" -> tractorActor.whenReady {
                pigActor.whenReady { startPigSki() }
            }
            "ufo_cat" -> ufoActor.whenReady {
                catActor.whenReady { startCatUfo() }
            }
            "ufo_cow" -> ufoActor.whenReady {
                cowActor.whenReady { startCowUfo() }
            }
            "ufo_dog" -> ufoActor.whenReady {
                dogActor.whenReady { startDogUfo() }
            }
            "patty_cake" -> startPattyCake(1u)
            "dragonfly" -> {
                val dragonfly = Dragonfly(dragonflies)
                container.addChild(dragonfly)
                dragonfly.launchScript(DragonflyScript())
            }
            "pullups" -> playground.swing.whenReady {
                grandpaActor.runActivity(PullUpsScript().apply { setFlags(1u) })
            }
            "figure_skate" -> {
                if (actorName == "grandpa") {
                    grandpaActor.runActivity(FigureSkateScript().apply { setFlags(1u) })
                } else if (actorName == "grandma") {
                    grandmaActor.runActivity(GrandmaFigureSkateScript().apply { setFlags(1u) })
                }
            }
            "sled_ride" -> startSledRide(VillageLevel.Id.ROAD, 1u)
            "1" -> {
                p("1")
                pigActor.whenReady { pigActor.runScript(PigDebugScript()) }
            }
            "2" -> {
                p("2")
                startGiftUnwrap()
            }
            "axe" -> grandpaActor.runActivity(AxeScript())
            "bug" -> {
                val bug = Bug(bugs)
                container.addChild(bug)
                bug.launchScript(BugScript())
            }
            "cat" -> {
                // Cancelling first lets startScript begin from no activity.
                catActor.cancelActivity()
                catActor.startScript()
            }
            "cow" -> cowActor.whenReady { startCowWalk(it) }
            "cup" -> {
                if (actorName == "grandpa") {
                    grandpaActor.runActivity(TeaScript().apply { setFlags(3u) })
                } else if (actorName == "grandma") {
                    grandmaActor.runActivity(GrandmaTeaScript().apply {
                        // When MpLogger.rd is set, grandma's tea script keeps its default flags
                        // instead of 3u.
                        if (!MpLogger.rd) {
                            setFlags(3u)
                        }
                    })
                }
            }
            "dog" -> {
                // Unlike most branches, the dog is restarted at once, without waiting for
                // whenReady.
                dogActor.cancelActivity()
                dogActor.start()
            }
            "ski" -> {
                if (actorName == "grandpa") {
                    grandpaActor.runActivity(SkiScript().apply { setFlags(1u) })
                } else if (actorName == "grandma") {
                    grandmaActor.runActivity(GrandmaSkiScript().apply { setFlags(1u) })
                }
            }
            "butterfly" -> {
                if (actorName == "cat") {
                    startCatButterfly()
                } else {
                    // When butterflies.isNight reports night, a moth is spawned instead of a
                    // butterfly.
                    val type = if (butterflies.isNight()) Butterfly.Type.MOTH else Butterfly.Type.BUTTERFLY
                    val butterfly = Butterfly(butterflies, type)
                    container.addChild(butterfly)
                    butterfly.launchScript(ButterflyScript())
                }
            }
            "bone" -> dogActor.whenReady { startBone() }
            "book" -> grandpaActor.runActivity(BenchScript(3).apply { setFlags(1u) })
            "cart" -> grandpaActor.whenReady {
                // Grandpa is cancelled as soon as he is ready, then the horse is awaited. Only the
                // horse gets the cart script.
                grandpaActor.cancelActivity()
                horseActor.whenReady { startCart() }
            }
            "clew" -> startClew(1u)
            "crow" -> startBird(MathUtil.pickAny(arrayOf("crow", "magpie")))
            "duck" -> grandpaActor.runActivity(DuckScript().apply { setFlags(1u) })
            "fish" -> {
                // Both fishing scripts are typed as ScriptArenaActor, so one setFlags and
                // runActivity call serves the winter and the non-winter variant.
                val script: ScriptArenaActor = if (landscapeView.context.getSeasonMap().getSeasonId() == "winter") {
                    IceFishingScript()
                } else {
                    FishingScript()
                }
                script.setFlags(1u)
                grandpaActor.runActivity(script)
            }
            "kite" -> grandpaActor.runActivity(KiteScript())
            "milk" -> grandmaActor.milkCow()
            "mona" -> grandpaActor.whenReady {
                grandmaActor.whenReady { startMona() }
            }
            "sled" -> {
                // nextFloat lies in [0, 1), so grandma rides about half the time and the pig
                // otherwise.
                val passenger: ArenaActor = if (Random.nextFloat() < 0.5f) grandmaActor else pigActor
                grandpaActor.runActivity(SledScript(passenger).apply { setFlags(1u) })
            }
            "tree" -> grandpaActor.whenReady { startTree() }
            "yoga" -> grandpaActor.runActivity(ExerciseScript(2).apply { setFlags(1u) })
            "cat_roof" -> startCatRoof(1u)
            "bench" -> grandpaActor.runActivity(BenchScript(0).apply { setFlags(1u) })
            "horse" -> horseActor.whenReady { startHorseWalk() }
            "moroz" -> morozActor.whenReady {
                morozActor.runScript(MorozScript().apply {
                    setArrive(true)
                    setFlags(1u)
                })
            }
            "mouse" -> {
                val mouse = Mouse(mice)
                container.addChild(mouse)
                mouse.launchScript(MouseScript(mice.getHome()))
            }
            "photo" -> startPhoto(1u)
            "santa" -> santaActor.whenReady {
                santaActor.runScript(SantaScript().apply {
                    setArrive(true)
                    setFlags(1u)
                })
            }
            "spade" -> grandpaActor.runActivity(SpadeScript().apply { setFlags(1u) })
            "stork" -> storks.getStork().whenReady { startStork() }
            "sugar" -> startSugar(1u)
            "turns" -> grandpaActor.runActivity(TurnsScript())
            "witch" -> witchActor.whenReady { witchActor.runScript(WitchScript()) }
            "human_skin" -> {
                if (actorName == "grandpa") {
                    grandpaActor.nextSkin()
                } else if (actorName == "grandma") {
                    grandmaActor.nextSkin()
                }
            }
            "baba_yaga" -> babaYagaActor.whenReady { babaYagaActor.runScript(BabaYagaScript()) }
            "cat_under_snow" -> catActor.whenReady { startCatUnderSnow() }
            "grandpa_swim" -> grandpaActor.runActivity(SwimScript())
            "grandma" -> {
                grandmaActor.cancelActivity()
                grandmaActor.start()
            }
            "grandpa" -> {
                grandpaActor.cancelActivity()
                grandpaActor.start()
            }
            "bunny_easter" -> {
                // A new Bunny is made per call. It joins the container only once it is ready, in
                // startBunny.
                val bunny = Bunny(bunnies)
                bunny.setAutoActivity(true)
                bunny.whenReady { startBunny(it) }
            }
            "ufo_flight" -> ufoActor.whenReady { ufoActor.runScript(UfoFlightScript()) }
            "balalayka" -> grandpaActor.runActivity(BenchScript(2).apply { setFlags(1u) })
            "snowball" -> startSnowball(1u)
            "mushroom" -> grandpaActor.runActivity(MushroomScript())
            "dog_play" -> startDogPlay(1u)
            "stork_baby" -> storks.getNest().launchScript(NestBabyScript(true))
            "ufo_grandpa" -> ufoActor.whenReady {
                grandpaActor.whenReady { startGrandpaUfo() }
            }
            "cat_boots" -> startCatBoots(1u)
            "cat_fight" -> startCatFight(1u)
            "workout" -> grandpaActor.runActivity(ExerciseScript(Random.nextInt(3)).apply { setFlags(1u) })
            "pig_chase" -> pigActor.whenReady {
                // Only the pig is awaited and cancelled. The chase itself runs as grandpa's
                // activity.
                pigActor.cancelActivity()
                grandpaActor.runActivity(PigChaseScript())
            }
            "sausage" -> startSausage(1u)
            "grandma_swim" -> grandmaActor.runActivity(GrandmaSwimScript().apply { setFlags(1u) })
            "grandma_yoga" -> grandmaActor.runActivity(GrandmaYogaScript().apply { setFlags(1u) })
            "test_horse" -> horseActor.whenReady { horseActor.runScript(HorseTestScript()) }
            else -> return false
        }
        return true
    }

    /**
     * Waits on the swing, then grandpa, then grandma. The scene starts only in the innermost
     * callback, once all three are ready. Callers outside runScenario get flags 0 unless they pass
     * another value.
     */
    fun startSwings(flags: UInt = 0u) {
        playground.swing.whenReady {
            grandpaActor.whenReady {
                grandmaActor.whenReady { startSwingsTogether(flags) }
            }
        }
    }

    /**
     * Grandpa is awaited before grandma, and the pair scene begins in grandma's callback.
     * startPattyCake, startPhoto and startSnowball follow the same pattern.
     */
    fun startPairSkate(flags: UInt = 0u) {
        grandpaActor.whenReady {
            grandmaActor.whenReady { startPairSkateTogether(flags) }
        }
    }

    fun startPattyCake(flags: UInt = 0u) {
        grandpaActor.whenReady {
            grandmaActor.whenReady { startPattyCakeTogether(flags) }
        }
    }

    fun startPhoto(flags: UInt = 0u) {
        grandpaActor.whenReady {
            grandmaActor.whenReady { startPhotoTogether(flags) }
        }
    }

    fun startSledRide(levelId: VillageLevel.Id = VillageLevel.Id.defaultId(), flags: UInt = 0u) {
        // Only grandma is awaited. Both are then cancelled, and grandpa runs the ride on levelId,
        // which runScenario sets to ROAD.
        grandmaActor.whenReady {
            grandpaActor.cancelActivity()
            grandmaActor.cancelActivity()
            grandpaActor.runActivity(SledRideScript().apply {
                setLevelId(levelId)
                setFlags(1u)
            })
        }
    }

    fun startSnowAngels(flags: UInt = 0u) {
        // Unlike the other pair starters, this one also waits on grandpa's partner before waiting
        // on grandpa and grandma.
        grandpaActor.getPartner().whenReady {
            grandpaActor.whenReady {
                grandmaActor.whenReady { startSnowAngelsTogether(flags) }
            }
        }
    }

    fun startSnowball(flags: UInt = 0u) {
        grandpaActor.whenReady {
            grandmaActor.whenReady { startSnowballTogether(flags) }
        }
    }

    private fun startCowWalk(actor: ArenaActor) {
        cowActor.cancelActivity()
        cowActor.setAutoActivity(false)
        cowActor.resetPose()
        // The level is set before placeRandomly. The direction is then fixed to RIGHT after
        // placing, so the target below always uses the sign of RIGHT.
        cowActor.setLevelId(levels.getMeadow().getId())

        cowActor.placeRandomly()
        cowActor.direction = Angles.RIGHT
        // The target lies 200 to 400 units from the start on the side given by Angles.sign. With
        // worldX 100 and a sign of 1, it falls between 300 and 500.
        val x = cowActor.worldX + Angles.sign(cowActor.direction) * MathUtil.randomRange(200f, 400f)
        cowActor.runScript(WalkScript().apply {
            add(CowWalkTrack(x).also { it.setRunning(true) })
        })
    }

    private fun runCowIdle(actor: ArenaActor) {
        cowActor.cancelActivity()
        // The cow is activated before the idle script. Here its level and position are left as
        // they are.
        cowActor.activate()

        cowActor.runScript(IdleScript().apply {
            setFlags(1u)
        })
    }

    private fun startSugar(flags: UInt) {
        // Grandpa is awaited first, then the dog. The dog passes itself to startSugarFeeding as
        // the ready actor.
        grandpaActor.whenReady {
            dogActor.whenReady { startSugarFeeding(it, flags) }
        }
    }

    private fun startSugarFeeding(
        actor: ArenaActor,
        flags: UInt,
    ) {
        grandpaActor.cancelActivity()
        dogActor.cancelActivity()

        dogActor.setLevelId(VillageLevel.Id.ABOVE_ROAD)

        // A SausageTask drives the sugar scene, and it also serves as the SugarHost the dog runs
        // to. setup() runs before task.direction is read below.
        val task = SausageTask(grandpaActor, dogActor)
        task.setup()

        grandpaActor.setActivity("dog_eats_sausage")
        grandpaActor.setInteraction(task)
        dogActor.direction = Angles.opposite(task.direction)

        // With bit 1 of flags clear, the dog only waits. With it set, it is activated and runs
        // towards grandpa's task, for example with flags 1 or 3.
        if ((flags and 1u) == 0u) {
            dogActor.runScript(SugarDogWaitScript("dog_eats_sausage"))
        } else {
            dogActor.activate()
            dogActor.setActivity("dog_eats_sausage")
            // The dog runs to the task's Target, with flags as its direction mask. The step id
            // matches the activity name set on both actors.
            dogActor.runScript(SugarDogRunScript(task, flags, this, "dog_eats_sausage"))
        }

        // Grandpa's step script gets the same flags. Its completion callback ends grandpa's
        // activity, so the activity set above lasts until his step finishes.
        grandpaActor.runScript(TaskStepScript(task.GrandpaStep()).apply {
            setFlags(flags)
        }) { _ ->
            grandpaActor.finishActivity()
        }
    }

    private fun startSausage(flags: UInt) {
        grandpaActor.whenReady {
            dogActor.whenReady { startSausageFeeding(flags) }
        }
    }

    private fun startSausageFeeding(flags: UInt) {
        grandpaActor.cancelActivity()
        dogActor.cancelActivity()
        // The dog is set to ABOVE_ROAD here. The waiting branch below moves it again, to
        // task.levelId.
        dogActor.setLevelId(VillageLevel.Id.ABOVE_ROAD)

        // DogTreatTask is the LandscapeHost whose Target the running dog heads for.
        val task = DogTreatTask(grandpaActor, dogActor)
        task.setup()

        grandpaActor.setActivity("dog_eats_sausage")
        grandpaActor.setInteraction(task)

        // With the lowest bit set (flags 1 or 3), the dog stands, is activated and runs to the
        // task. With flags 0, it stands on the task's level facing opposite to task.direction and
        // waits. The branch order is the reverse of the sugar scene, but it decides the same way.
        if ((flags and 1u) != 0u) {
            dogActor.setPosture(PoseType.STAND)
            dogActor.setActivity("dog_eats_sausage")
            dogActor.activate()
            dogActor.runScript(SausageDogRunScript(task, flags, this, "dog_eats_sausage"))
        } else {
            dogActor.setPosture(PoseType.STAND)
            dogActor.direction = Angles.opposite(task.direction)
            dogActor.setLevelId(task.levelId)
            dogActor.runScript(SausageDogWaitScript("dog_eats_sausage"))
        }

        grandpaActor.runScript(TaskStepScript(task.GrandpaStep()).apply {
            setFlags(flags)
        }) { _ ->
            grandpaActor.finishActivity()
        }
    }

    private fun startDogPlay(flags: UInt) {
        grandpaActor.whenReady {
            dogActor.whenReady { startStickPlay(flags) }
        }
    }

    private fun startStickPlay(flags: UInt) {
        grandpaActor.cancelActivity()
        dogActor.cancelActivity()

        val level = VillageLevel.Id.ABOVE_ROAD
        dogActor.setLevelId(level)

        val task = StickTask(grandpaActor, dogActor)
        task.setup()
        // When MpLogger.rd is set, the stick is thrown only once.
        if (MpLogger.rd) {
            task.setThrowCount(1)
        }

        grandpaActor.setActivity("play_dog_stick")
        grandpaActor.setInteraction(task)
        // This facing holds for the running dog. The waiting branch below turns the dog back to
        // task.direction.
        dogActor.direction = Angles.opposite(task.direction)

        if ((flags and 1u) != 0u) {
            dogActor.setActivity("play_dog_stick")
            dogActor.activate()
            dogActor.runScript(StickDogRunScript(flags, task, this, "play_dog_stick"))
        } else {
            dogActor.setLevelId(level)
            dogActor.direction = task.direction
            // A waiting dog sits 200 units from task.startX, on the side given by
            // Angles.sign(task.direction). With startX 0 and a sign of -1, it sits at x -200.
            dogActor.worldX = task.startX + Angles.sign(task.direction) * 200f
            dogActor.runScript(StickDogWaitScript("play_dog_stick"))
        }
        // begin() runs after the dog's script is chosen and before grandpa's step script starts.
        task.begin()

        grandpaActor.runScript(TaskStepScript(task.GrandpaStep()).apply {
            setFlags(flags)
        }) { _ ->
            grandpaActor.finishActivity()
        }
    }

    private fun startSwingsTogether(flags: UInt) {
        grandpaActor.cancelActivity()
        grandmaActor.cancelActivity()

        // Unlike the other pair scenes, the swing task gets no setup() call here. Grandma's step
        // is started before grandpa's, and both wait for their partner.
        val task = SwingTask(grandpaActor, grandmaActor)
        grandpaActor.setActivity(task.activityName)
        grandpaActor.setInteraction(task)

        grandmaActor.runScript(TaskStepScript(task.GrandmaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
        grandpaActor.runScript(TaskStepScript(task.GrandpaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
    }

    private fun startPairSkateTogether(flags: UInt) {
        grandpaActor.cancelActivity()
        grandmaActor.cancelActivity()

        val task = PairSkateTask(grandpaActor, grandmaActor)
        grandpaActor.setActivity(task.activityName)
        grandpaActor.setInteraction(task)
        // Here grandma also gets the activity name, not only grandpa.
        grandmaActor.setActivity(task.activityName)

        // Grandma's step is wrapped in a GrandmaSequenceScript so that an optional delay can come
        // before it.
        grandmaActor.runScript(GrandmaSequenceScript().apply {
            setActor(grandmaActor)
            // Without bit 1 grandma waits a little before joining
            if ((flags and 1u) == 0u) {
                setDelay(3000L)
            }
            add(TaskStepScript(task.GrandmaStep()).apply {
                setActivityName(task.activityName)
                setFlags(flags)
            })
        })

        // The skins are switched after grandma's script is queued and before grandpa's activity
        // starts.
        grandpaActor.setSkin("cloth/sport2")
        grandmaActor.setSkin("skater")

        grandpaActor.runActivity(TaskStepScript(task.GrandpaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
        })
    }

    private fun startPattyCakeTogether(flags: UInt) {
        grandpaActor.cancelActivity()
        grandmaActor.cancelActivity()

        val task = PattyCakeTask(grandpaActor, grandmaActor)
        task.setup()
        grandpaActor.setActivity(task.activityName)
        grandpaActor.setInteraction(task)

        grandmaActor.runActivity(TaskStepScript(task.GrandmaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
        // Grandpa's step goes through forceActivity here, while the photo and snowball scenes use
        // runActivity for both partners.
        grandpaActor.forceActivity(TaskStepScript(task.GrandpaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
    }

    private fun startPhotoTogether(flags: UInt) {
        grandpaActor.cancelActivity()
        grandmaActor.cancelActivity()

        val task = PhotoTask(grandpaActor, grandmaActor)
        task.setup()
        grandpaActor.setActivity(task.activityName)
        grandpaActor.setInteraction(task)

        grandmaActor.runActivity(TaskStepScript(task.GrandmaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
        grandpaActor.runActivity(TaskStepScript(task.GrandpaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
    }

    private fun startSnowAngelsTogether(flags: UInt) {
        grandpaActor.cancelActivity()
        grandmaActor.cancelActivity()

        // No step here sets waitForPartner, unlike the swing, photo, patty cake and snowball
        // scenes.
        val task = SnowAngelsTask(grandpaActor, grandmaActor)
        task.setup()
        grandpaActor.setActivity(task.activityName)
        grandpaActor.setInteraction(task)

        // Unlike the other pair scenes, neither script is set to wait; grandpa still holds for
        // grandma, who walks up to him.
        grandmaActor.runActivity(TaskStepScript(task.GrandmaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
        })
        grandpaActor.runActivity(TaskStepScript(task.GrandpaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
        })
    }

    private fun startSnowballTogether(flags: UInt) {
        grandpaActor.cancelActivity()
        grandmaActor.cancelActivity()

        val task = SnowballTask(grandpaActor, grandmaActor)
        task.setup()
        grandpaActor.setActivity(task.activityName)
        grandpaActor.setInteraction(task)

        grandmaActor.runActivity(TaskStepScript(task.GrandmaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
        grandpaActor.runActivity(TaskStepScript(task.GrandpaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
            setWaitForPartner(true)
        })
    }

    private fun startCatPlay(flags: UInt) {
        grandmaActor.whenReady {
            catActor.whenReady { startCatPlayTogether(flags) }
        }
    }

    private fun startCatPlayTogether(flags: UInt) {
        grandmaActor.cancelActivity()
        catActor.cancelActivity()

        // Grandma holds the task as her interaction. In the other pair scenes grandpa holds it.
        val task = CatPlayTask(grandmaActor, catActor)
        grandmaActor.setActivity(task.activityName)
        grandmaActor.setInteraction(task)

        // This tests for equality, not for a bit. Flags 3 skip this branch and go to the allowance
        // check, so only flags exactly 1 activate both actors and give the cat its CatStep.
        if (flags == 1u) {
            grandmaActor.activate()
            grandmaActor.resetPose()
            catActor.activate()
            catActor.runScript(TaskStepScript(task.CatStep()).apply {
                setActivityName(task.activityName)
                setFlags(flags)
            })
        } else if (!catActor.isActivityAllowed("cat_play_grandma")) {
            // Bring the cat into a state where it may play, then make sure it worked
            catActor.script?.cancel()
            catActor.finishActivity()
            catActor.direction = Angles.RIGHT
            catActor.setLevelId(VillageLevel.Id.TREE)
            catActor.runScript(CatScript(catActor))
            // If the cat is still not allowed after the reset, check throws IllegalStateException
            // with this message.
            check(catActor.isActivityAllowed("cat_play_grandma")) { "cat is not allowed to play" }
        }

        // Grandma's step runs in every case, after whichever cat branch applied.
        grandmaActor.runActivity(TaskStepScript(task.GrandmaStep()).apply {
            setActivityName(task.activityName)
            setFlags(flags)
        })
    }

    private fun startClew(flags: UInt) {
        grandmaActor.whenReady {
            // Both grandma and the cat are awaited, yet only grandma is cancelled, and she alone
            // receives the flags through playWithClew.
            catActor.whenReady {
                grandmaActor.cancelActivity()
                grandmaActor.playWithClew(flags)
            }
        }
    }

    private fun startCatRoof(flags: UInt) {
        // Launches at once, with no readiness wait and no cancel. The step receives the whole
        // arena rather than single actors.
        catActor.launchScript(TaskStepScript(CatRoofScenario.Step(arena)).apply { setFlags(flags) })
    }

    private fun startCatBoots(flags: UInt) {
        catActor.cancelActivity()
        // Unlike the roof scene, the cat's activity is cancelled first, and the step gets a random
        // direction.
        catActor.launchScript(TaskStepScript(CatBootsScenario.Step(Angles.random())).apply { setFlags(flags) })
    }

    private fun startCatSwings(flags: UInt) {
        catActor.whenReady { runCatSwings(flags) }
    }

    private fun runCatSwings(flags: UInt) {
        // Whoever holds the swing place is cancelled first, if anyone does, before the cat takes
        // its level and direction.
        arena.swingPlace.owner?.cancelActivity()
        catActor.cancelActivity()
        catActor.activate()
        catActor.setLevelId(VillageLevel.Id.TREE)
        catActor.direction = Angles.LEFT
        catActor.setHeight(-300f)
        catActor.runScript(CatSwingsScenario().apply { setFlags(flags) })
    }

    private fun startCatButterfly() {
        catActor.whenReady {
            catActor.cancelActivity()
            catActor.activate()
            catActor.setLevelId(VillageLevel.Id.BELOW_ROAD)
            catActor.direction = Angles.random()
            catActor.setHeight(0f)
            catActor.runScript(CatButterflyScript())
        }
    }

    private fun startCatFight(flags: UInt) {
        catActor.whenReady {
            // Both cats are awaited, and the flags are not passed further.
            secondCatActor.whenReady { startCatFightScript() }
        }
    }

    private fun startCatFightScript() {
        // Only the first cat is activated, placed and given a script. The second is only
        // cancelled. With MpLogger.rd the first cat starts at x 0 on BENCH, otherwise at x 400
        // above the road, facing RIGHT either way.
        catActor.cancelActivity()
        secondCatActor.cancelActivity()
        catActor.activate()
        catActor.setLevelId(if (MpLogger.rd) VillageLevel.Id.BENCH else VillageLevel.Id.ABOVE_ROAD)
        catActor.direction = Angles.RIGHT
        if (MpLogger.rd) {
            catActor.worldX = 0f
        } else {
            catActor.worldX = 400f
        }
        catActor.runScript(CatScript(catActor).apply { setupFight() })
    }

    private fun startCatUnderSnow() {
        catActor.cancelActivity()
        catActor.activate()
        catActor.direction = Angles.random()
        catActor.setLevelId(VillageLevel.Id.ABOVE_ROAD)
        // The cat starts 50 units in from the edge behind it: edgeX for the opposite direction,
        // plus directionSign times 50.
        catActor.worldX = catActor.edgeX(Angles.opposite(catActor.direction)) + catActor.directionSign * 50f
        // The random placement above is computed first and then overwritten, so with MpLogger.rd
        // the direction, x and z are fixed.
        if (MpLogger.rd) {
            catActor.direction = Angles.RIGHT
            catActor.worldX = -700f
            catActor.worldZ = 900f
        }
        catActor.runScript(CatUnderSnowScript())
    }

    private fun startCatUfo() {
        // Each UFO starter cancels the UFO's activity but gives the UFO no script. Only the other
        // actor's script is prepared, through setupUfo or setUfo(true).
        ufoActor.cancelActivity()
        catActor.cancelActivity()
        catActor.activate()
        catActor.setLevelId(levels.getGarden().getId())
        catActor.worldX = 0f
        catActor.direction = Angles.random()
        catActor.runScript(CatScript().apply {
            setActor(catActor)
            setupUfo()
        })
    }

    private fun startCowUfo() {
        ufoActor.cancelActivity()
        cowActor.cancelActivity()
        cowActor.setLevelId(levels.getUfoField().getId())
        cowActor.activate()
        cowActor.direction = Angles.random()
        val range = cowActor.walkRange()
        // grow is called with the negated cow width, so the random x is drawn from a range
        // narrowed by the cow's width.
        range.grow(-cowActor.width)
        cowActor.worldX = MathUtil.randomIn(range)
        cowActor.runScript(WalkScript().apply {
            setActor(cowActor)
            setUfo(true)
        })
    }

    private fun startDogUfo() {
        ufoActor.cancelActivity()
        dogActor.cancelActivity()
        dogActor.activate()
        dogActor.setLevelId(levels.getGarden().getId())
        dogActor.worldX = 0f
        dogActor.direction = Angles.random()
        dogActor.runScript(DogUfoScript().apply {
            setActor(dogActor)
            setupUfo()
        })
    }

    private fun startGrandpaUfo() {
        ufoActor.cancelActivity()
        grandpaActor.cancelActivity()
        grandpaActor.activate()
        // Grandpa starts at the position of path point 0 rather than on a level and x like the
        // other actors.
        grandpaActor.setWorldPositionXZ(path.getPoint(0).getPosition())
        grandpaActor.direction = Angles.random()
        grandpaActor.runScript(GrandpaUfoScript().apply {
            setActor(grandpaActor)
            setupUfo()
        })
    }

    private fun startDogUnderSnow() {
        dogActor.cancelActivity()
        dogActor.activate()
        dogActor.direction = Angles.random()
        dogActor.setLevelId(VillageLevel.Id.ABOVE_ROAD)
        // Same edge placement as the cat under snow: 50 units in from the edge opposite the random
        // facing.
        dogActor.worldX = dogActor.edgeX(Angles.opposite(dogActor.direction)) + dogActor.directionSign * 50f
        dogActor.runScript(DogUnderSnowScript())
    }

    private fun startKennel() {
        dogActor.cancelActivity()
        dogActor.activate()
        dogActor.runScript(KennelScript().apply { setEnter(true) })
    }

    private fun startBone() {
        dogActor.cancelActivity()
        dogActor.activate()
        dogActor.setLevelId(VillageLevel.Id.ABOVE_ROAD)
        // nextBoolean gives LEFT or RIGHT with even odds.
        dogActor.direction = if (Random.nextBoolean()) Angles.LEFT else Angles.RIGHT
        // The dog starts 40 units from the centre of the visible range, against its facing sign.
        // With centre 0 and a sign of 1 it starts at x -40.
        dogActor.worldX = dogActor.visibleRange().center - Angles.sign(dogActor.direction) * 40f
        dogActor.runScript(DigScript().apply {
            setItem(MathUtil.pick(arrayOf("bone", "dinoSkull", "helmet", "chest")))
        })
    }

    private fun startHorseWalk() {
        horseActor.cancelActivity()
        horseActor.setLevelId(levels.getMeadow().getId())
        horseActor.setAutoActivity(false)
        horseActor.placeRandomly()
        // Unlike startCowWalk, the direction is not set here, so the target's side follows
        // whatever direction the horse already has.
        val x = horseActor.worldX + Angles.sign(horseActor.direction) * MathUtil.randomRange(200f, 400f)
        horseActor.runScript(HorseWalkScript().apply {
            add(CowWalkTrack(x).also { it.setRunning(true) })
        })
    }

    private fun startHorseRun() {
        // The chooser holds a single weighted entry, ROAD.
        horseActor.setLevelId(WeightedChooser(arrayOf(0.5f to VillageLevel.Id.ROAD)).next())
        horseActor.placeRandomly()
        // The run animation is one of three names passed to RunScript.
        val animation = MathUtil.pick(arrayOf("run", "grot", "canter"))
        horseActor.runScript(RunScript(animation))
    }

    private fun startCart() {
        horseActor.cancelActivity()
        // Only the horse gets a script. Grandpa was cancelled in runScenario before the horse was
        // awaited.
        horseActor.runScript(CartScript().apply {
            setActor(horseActor)
            setupRide()
            setFlags(1u)
        })
    }

    private fun startMona() {
        grandpaActor.cancelActivity()
        grandmaActor.cancelActivity()
        // Grandma is forced into modelling before grandpa starts painting; both use flags 3u.
        // Grandpa comes up to her with his easel.
        val task = PairTask(grandmaActor, grandpaActor, "mona").apply { setup() }
        // Each script is tied to the task through meet before its activity is forced.
        grandmaActor.forceActivity(ModelScript().apply { setFlags(3u); task.meet(grandmaActor, this) })
        grandpaActor.forceActivity(ArtistScript(1).apply { setFlags(3u); task.meet(grandpaActor, this) })
    }

    private fun startTree() {
        grandpaActor.cancelActivity()
        // The playground's owner, if there is one, is cancelled too before grandpa's tree activity
        // is forced.
        playground.owner?.cancelActivity()
        grandpaActor.forceActivity(TreeScript().apply { setFlags(1u) })
    }

    private fun startPigSki() {
        pigActor.cancelActivity()
        // The pig comes up to the tractor on its skis and rides while it pulls.
        val task = PairTask(tractorActor, pigActor, "pig_ski").apply { setup() }
        // The pig runs the task's Step under the name "pig". It starts before the tractor script
        // joins the same task through meet.
        pigActor.runScript(TaskStepScript(task.Step(pigActor, "pig")))
        tractorActor.runScript(TractorScript().apply {
            setFlags(1u)
            setMode(4)
            task.meet(tractorActor, this)
        })
    }

    private fun startStork() {
        // The stork, the nest and the chick are all taken from the stork area. The nest and the
        // chick each get a script that holds that area.
        storks.getStork().start()
        storks.getNest().launchScript(NestScript(storks))
        storks.getChick().launchScript(ChickScript(storks))
    }

    private fun startBird(name: String) {
        // A new Bird is made per call. It is activated, added to the container and given a start
        // point only from its ready callback.
        Bird(birds, name).whenReady { onBirdReady(it) }
    }

    private fun onBirdReady(actor: ArenaActor) {
        // The cast throws ClassCastException if the ready callback hands over anything but a Bird.
        val bird = actor as Bird
        bird.activate()
        container.addChild(bird)
        bird.pickStartPoint()
        bird.runScript(BirdScript())
        // Flocking birds are also registered with the bird area, after their script has started.
        if (bird.isFlocking()) {
            birds.addFlock(bird)
        }
    }

    private fun startBunny(actor: ArenaActor) {
        val bunny = actor as Bunny
        // The level is drawn at random from getBunnyLevels(). An empty collection would make
        // random throw NoSuchElementException.
        bunny.setLevelId(levels.getBunnyLevels().random().getId())
        bunny.placeAtHome()
        container.addChild(bunny)
        bunny.runScript(BunnyScript())
    }

    private fun placeGiftFor(actor: ArenaActor) {
        // Clearing first leaves this gift as the only one in the area. The gift sits at x 0 above
        // the road, facing LEFT.
        gifts.clear()
        val gift = Gift(arena)
        gift.setState(Gift.State.WAITING_FOR_UNWRAP)
        gift.worldX = 0f
        gift.setLevelId(VillageLevel.Id.ABOVE_ROAD)
        gift.direction = Angles.LEFT
        gift.setSlot(gifts.findSlot(actor))
        // When findSlot returns -1, the gift falls back to slot 0.
        if (gift.getSlot() == -1) {
            gift.setSlot(0)
        }
        // The gift becomes visible with its idle animation only from the ready callback. It is
        // added to the area after that callback is registered.
        gift.whenReady { showGift(it) }
        gifts.add(gift)
    }

    private fun showGift(actor: ArenaActor) {
        val gift = actor as Gift
        gift.isVisible = true
        gift.setAnimation("idle")
    }

    private fun startGiftUnwrap() {
        placeGiftFor(grandmaActor)
        // This relies on placeGiftFor having just added the gift. If findGiftFor returns null,
        // checkNotNull throws IllegalStateException.
        val gift = checkNotNull(gifts.findGiftFor("grandma"))
        placeAndRun(grandmaActor, TaskStepScript(GiftUnwrapping.GrandmaStep(grandmaActor, gift)))
    }

    private fun placeAndRun(actor: ArenaActor, script: ScriptArenaActor) {
        // Everything happens in the ready callback: the actor is put at x 200 above the road,
        // facing LEFT. That is 200 units from the gift's x of 0 on the same level.
        actor.whenReady {
            actor.activate()
            actor.worldX = 200f
            actor.resetPose()
            actor.direction = Angles.LEFT
            actor.setLevelId(VillageLevel.Id.ABOVE_ROAD)
            actor.launchScript(script)
        }
    }

    /**
     * build queues a callback that asserts the arena reports stepId. If checkStep returns false,
     * check throws IllegalStateException when the callback runs. StickDogWaitScript also plays SIT
     * first.
     */
    class SausageDogWaitScript(private val stepId: String) : Script() {
        override fun build() {
            addCallback {
                check(arena().checkStep(stepId))
            }
            startActions()
        }
    }

    class StickDogWaitScript(private val stepId: String) : Script("stick2") {
        override fun build() {
            playPose(PoseType.SIT)
            addCallback {
                check(arena().checkStep(stepId))
            }
            startActions()
        }
    }

    class SugarDogWaitScript(private val stepId: String) : Script("sugar2") {
        override fun build() {
            addCallback {
                check(arena().checkStep(stepId))
            }
            startActions()
        }
    }

    /**
     * The dog first runs toward host.Target() through ActorCommand. A wait task then holds it
     * until grandpa's step is done, and the lambda passed to addScript calls finishStep on the
     * arena.
     */
    class SausageDogRunScript(private val host: LandscapeHost, private val flags: UInt, private val scene: ScenarioScene, private val stepId: String) : Script("sausage") {
        override fun build() {
            addCommand(ActorCommand(host.Target()))
            addScript(SausageWaitTask(flags.toInt(), scene, stepId)) { arena().finishStep() }
            startActions()
        }

        // Waits until the step is done, then finishes
        class SausageWaitTask(directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script() {
            init {
                setDirectionMask(directionMask)
            }

            /**
             * Polls on every think. As soon as grandpa reports stepId done, finish() ends the
             * wait, after which the outer build's lambda calls finishStep.
             */
            override fun onThink() {
                if (scene.grandpaActor.isStepDone(stepId)) {
                    finish()
                }
            }

            override fun build() {
                // build only calls completeWait. Ending the wait is left entirely to onThink.
                arena().completeWait()
            }
        }
    }

    class StickDogRunScript(private val flags: UInt, private val host: StickHost, private val scene: ScenarioScene, private val stepId: String) : Script("stick") {
        init {
            // Unlike the sausage and sugar run scripts, this task also applies the direction mask to
            // itself, not only to its wait script.
            setDirectionMask(flags.toInt())
        }

        override fun build() {
            addCommand(ActorCommand(host.Target()))
            // The stick wait task gets the same mask as its parent script, and it ends the same
            // way through finishStep.
            addScript(StickWaitTask(flags.toInt(), scene, stepId)) { arena().finishStep() }
            startActions()
        }

        class StickWaitTask(directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script() {
            init {
                setDirectionMask(directionMask)
            }

            override fun onThink() {
                if (scene.grandpaActor.isStepDone(stepId)) {
                    finish()
                }
            }

            override fun build() {
                arena().completeWait()
            }
        }
    }

    /**
     * Here the host is the SausageTask built in startSugarFeeding, used through its SugarHost
     * Target.
     */
    class SugarDogRunScript(private val host: SugarHost, private val flags: UInt, private val scene: ScenarioScene, private val stepId: String) : Script("sugar") {
        override fun build() {
            addCommand(ActorCommand(host.Target()))
            addScript(SugarWaitTask(flags.toInt(), scene, stepId)) { arena().finishStep() }
            startActions()
        }

        class SugarWaitTask(directionMask: Int, private val scene: ScenarioScene, private val stepId: String) : Script() {
            init {
                setDirectionMask(directionMask)
            }

            override fun onThink() {
                if (scene.grandpaActor.isStepDone(stepId)) {
                    finish()
                }
            }

            override fun build() {
                arena().completeWait()
            }
        }
    }
}
