package bench

import app.arena.script.IslandModel

/**
 * The bench by the house, on the ground of [islandModel].
 */
class BenchController(val islandModel: IslandModel)
