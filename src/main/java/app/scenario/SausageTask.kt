package app.scenario

import app.arena.script.ArenaActor
import interactions.InteractionGrandpaDogPlay

/**
 * Grandpa gives the dog a sausage.
 */
class SausageTask(grandpa: ArenaActor, dog: ArenaActor) : InteractionGrandpaDogPlay(grandpa, dog, "dog_eats_sausage")
