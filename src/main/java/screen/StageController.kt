package screen

/**
 * The stage of a window and the model behind what it shows.
 */
class StageController(private val stage: WindowStage, private val weatherUpdater: () -> Unit) {
    fun stage(): WindowStage = stage

    fun model(): WindowStage = stage

    fun updateWeather() {
        weatherUpdater()
    }
}
