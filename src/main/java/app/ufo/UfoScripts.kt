/*
 * Two fixed clip sequences: the UFO lands for the alien's visit, or flies past.
 */
package app.ufo

import app.scenario.ClipScript

class UfoAlienScript : ClipScript("ufo_alien", "land", "alien/out", "alien/wave", "alien/in", "take_off")

class UfoFlightScript : ClipScript("ufo_flight", "fly/in", "hover", "fly/out")
