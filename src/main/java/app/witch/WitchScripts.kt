/*
 * Two clip scripts that share the same fly in, circle and out clips.
 */
package app.witch

import app.scenario.ClipScript

class WitchScript : ClipScript("witch", "fly/in", "fly/circle", "fly/out")

class BabaYagaScript : ClipScript("baba_yaga", "fly/in", "fly/circle", "fly/out")
