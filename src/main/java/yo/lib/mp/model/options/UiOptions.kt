/*
 * Defines the UI options tree: a root "ui" node, a hud child, and three nodes under hud, each
 * mapping its properties to and from JSON. Property changes call invalidate() from the observer
 * lambdas or from a setter, and each init block registers children with addChild after the fields
 * holding them are assigned. Hud visibility differs: it lives in YoModel's settings store rather
 * than a field and is never written to this node's JSON.
 */
package yo.lib.mp.model.options

import platform.Platform

import time.TimeUtils

import util.Delegates

import rs.core.json.JsonUtils

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import yo.core.options.OptionsNode
import yo.lib.mp.model.YoModel

object UiOptions : OptionsNode("ui") {

    @JvmField
    val hud = Hud
    /**
     * Runs after hud is assigned, since property initialisers and init blocks execute in textual
     * order.
     */
    init {
        addChild(hud)
    }
    var toShowCopyrightBar by Delegates.observable(false) { invalidate() }

    var lastGeoLandscapeBindingRequestTimestamp: Long by Delegates.observable(0L) { invalidate() }

    override fun doReadJson(json: JsonObject?) {
        // The fallback is true while the property starts as false, so the value before the first
        // read differs from the value after reading JSON without this key.
        toShowCopyrightBar = JsonUtils.getBoolean(json, "toShowCopyrightBar", true)
        // The timestamp is kept as a string in JSON; TimeUtils parses it here and formats it again
        // in doWriteJson.
        lastGeoLandscapeBindingRequestTimestamp = TimeUtils.parseTimestamp(JsonUtils.getString(json, "lastGeoLandscapeBindingRequestTimestamp"))
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtils.putBooleanWithDefault(parent, "toShowCopyrightBar", toShowCopyrightBar, true)
        JsonUtils.putString(parent, "lastGeoLandscapeBindingRequestTimestamp", TimeUtils.formatTimestamp(lastGeoLandscapeBindingRequestTimestamp))
    }

    object Hud : OptionsNode("hud") {
        @JvmField
        val inspector = Inspector
        @JvmField
        val locationSearchController = LocationSearchController
        @JvmField
        val landscapeOrganizer = LandscapeOrganizer

        /**
         * Placed after the three fields so each child reference is assigned before addChild
         * receives it.
         */
        init {
            addChild(inspector)
            addChild(locationSearchController)
            addChild(landscapeOrganizer)
        }

        /**
         * Backed by the settings key "ui.hud.visible" with VISIBLE as fallback, so the value lives
         * outside this node and doWriteJson below has nothing to write for it.
         */
        var isVisible: Boolean
            get() = YoModel.getSettings().getBoolean("ui.hud.visible", VISIBLE)
            set(value) {
                YoModel.getSettings().setBoolean("ui.hud.visible", value)
                invalidate()
            }

        override fun doReadJson(json: JsonObject?) {
            // Only an explicit "visible" key overwrites the setting; without it the stored setting
            // is left unchanged.
            if (JsonUtils.hasKey(json, "visible")) {
                isVisible = JsonUtils.getBoolean(json, "visible", VISIBLE)
            }
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        }

        object LandscapeOrganizer: OptionsNode("landscapeOrganizer") {
            var lastGeoLocationCityId: String? by Delegates.observable(null) { invalidate() }

            override fun doReadJson(json: JsonObject?) {
                // Read and written under the key "lastGeoLocationId", not under the property's own
                // name.
                lastGeoLocationCityId = JsonUtils.getString(json, "lastGeoLocationId")
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonUtils.putString(parent, "lastGeoLocationId", lastGeoLocationCityId)
            }
        }

        object Inspector : OptionsNode("inspector") {
            /**
             * The initial value comes from isVisibleByDefault at object initialisation, and the
             * same function is called again as the read fallback.
             */
            var isVisible: Boolean by Delegates.observable(isVisibleByDefault()) { invalidate() }
            var isPageChanged: Boolean by Delegates.observable(false) { invalidate() }
            private fun isTallPhone(): Boolean {
                if (!Platform.isPhone()) return false
                // Height over width above 1.5 counts as tall: a 2400 by 1080 display qualifies,
                // while a display whose height is below its width never does.
                return Platform.getDisplayHeight() / Platform.getDisplayWidth() > 1.5f
            }

            /**
             * True on tall phones, tablets and desktops; other phones and any other platform give
             * false.
             */
            private fun isVisibleByDefault(): Boolean {
                if (isTallPhone()) return true
                if (Platform.isTablet()) return true
                if (Platform.isDesktop()) return true
                return false
            }

            override fun doReadJson(json: JsonObject?) {
                isVisible = JsonUtils.getBoolean(json, "visible", isVisibleByDefault())
                isPageChanged = JsonUtils.getBoolean(json, "pageChanged", false)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                // visible uses plain putBoolean, while pageChanged is passed the constant false as
                // its default.
                JsonUtils.putBoolean(parent, "visible", isVisible)
                JsonUtils.putBooleanWithDefault(parent, "pageChanged", isPageChanged, false)
            }
        }

        object LocationSearchController : OptionsNode("locationSearchController") {

            /**
             * Shared as initial value, read fallback and write default so the three stay the same.
             */
            const val KEYBOARD_VISIBLE = true
            var isKeyboardVisible: Boolean by Delegates.observable(KEYBOARD_VISIBLE) { invalidate() }

            override fun doReadJson(json: JsonObject?) {
                isKeyboardVisible = JsonUtils.getBoolean(json, "keyboardVisible", KEYBOARD_VISIBLE)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonUtils.putBooleanWithDefault(parent, "keyboardVisible", isKeyboardVisible, KEYBOARD_VISIBLE)
            }
        }
        /**
         * Fallback for the "ui.hud.visible" setting read by Hud.isVisible and by doReadJson.
         */
        const val VISIBLE = true
    }

}
