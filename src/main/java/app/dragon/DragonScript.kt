/*
 * A dragon ClipScript built from the fly-in, fire and fly-out strings, in that order.
 */
package app.dragon

import app.scenario.ClipScript

class DragonScript : ClipScript("dragon", "fly/in", "fire", "fly/out")
