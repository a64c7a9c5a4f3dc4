package model

import weather.MomentWeather
import yo.lib.mp.model.location.Location

/**
 * A location at a moment, with the weather there and then.
 */
class MomentModel(val location: Location) {
    val moment = Moment(location)

    val weather = MomentWeather()
}
