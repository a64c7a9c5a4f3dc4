package model

import weather.MomentWeather
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location

/**
 * A location at a moment, with the weather there and then; by default the location on screen.
 */
class MomentModel(val location: Location = Location(YoModel.locationManager)) {
    val moment = Moment(location)

    val weather = MomentWeather()
}
