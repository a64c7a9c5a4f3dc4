package yo.host.ui.landscape.card

/**
 * [LandscapeCardActivity] shown as a dialog (the manifest gives it the dialog theme).
 */
class LandscapeCardDialogActivity : LandscapeCardActivity()
