package yo.core.location

import yo.lib.mp.model.landscape.NativeLandscapeIds

object LocationUtil {
    /**
     * The landscape shown for [info]: its own choice, or the default landscape.
     */
    fun selectedLandscape(info: LocationInfo?): SelectedLandscape {
        return SelectedLandscape(info?.landscapeId ?: NativeLandscapeIds.DEFAULT)
    }

    class SelectedLandscape(val landscapeId: String)
}
