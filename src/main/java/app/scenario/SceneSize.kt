package app.scenario

/**
 * Depths of the village stage in world units. The yard the scenes use runs from the ground's front
 * edge back to the line in front of the house (1042 + 179 = 1221, where the pig's scenes start it).
 */
object SceneSize {
    private val ground = Ground(1042f, 1042f + 179f)

    fun ground(): Ground = ground

    fun frontZ(): Float = ground.frontZ

    class Ground(val frontZ: Float, val backZ: Float) {
        fun centerZ(): Float = (frontZ + backZ) / 2f
    }
}
