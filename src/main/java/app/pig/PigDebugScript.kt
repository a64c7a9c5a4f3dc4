/*
 * Pig debug scene: plays idle, then walk, then idle again.
 */
package app.pig

import app.scenario.ClipScript

class PigDebugScript : ClipScript("pig_debug", "idle", "walk", "idle")
