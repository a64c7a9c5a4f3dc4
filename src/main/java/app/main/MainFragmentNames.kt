/*
 * Extension members that give OverflowMenuController, ShareController, the option objects and
 * MainFragment the names their callers use. Most of them forward to one existing member.
 */
package app.main

import databundle.DataBundle
import yo.core.location.LocationInfo
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.UiOptions

// Members that OverflowMenuController, ShareController and MainFragmentHost call under other names.

fun OverflowMenuController.dispose() = detach()

fun OverflowMenuController.openAlarms() = openAlarmSettings()

fun ShareController.dispose() = close()

fun DebugOptions.isSplashAdsDisabled() = isSplashAdsDisabled

fun UiOptions.Hud.isVisible() = isVisible

/**
 * Null whenever the window's location model has no info.
 */
val MainFragment.currentLocation: LocationInfo?
    get() = win.model.location.info

val MainFragment.controller: MainWindow
    get() = win

val MainFragment.intentLauncher
    get() = activityResultController

fun MainFragment.openLocationSearchDefault() = openLocationSearch()

fun MainFragment.openSettings() = openOptionsActivity()

fun MainFragment.requestAppReview() = rateApp()

fun MainFragment.openWallpaperSettings() = openLiveWallpaperChooser()

fun MainFragment.showShareDialog() = share()

fun MainFragment.onShareComplete() = onAfterNativeActivityClosed()

/**
 * Opens the card for the landscape currently on the stage, with requestCode in the bundle beside
 * the landscape id. EXTRA_OPEN_COMMENTS is not set here.
 */
fun MainFragment.openCardForResult(requestCode: Int) = openLandscapeCard(
    DataBundle(mapOf("requestCode" to requestCode, LandscapeCardController.EXTRA_LANDSCAPE_ID to win.screen.stage.scene.landscape.landscapeId))
)
